/*
 * Shows the notification list, filling it first from the local cache and then refreshing it
 * through NotificationsPresenter. A refresh starts on first creation, on swipe-to-refresh and on
 * return from a SecondaryActivity opened with REQUEST_CODE. The presenter answers through the
 * NotificationsView methods: updateDataset replaces the adapter's rows and updates the badge
 * count, setProgress drives the swipe spinner, and setMessage decides how a status string is
 * shown. Views must be found in onViewCreated before onActivityCreated builds the adapter, because
 * the adapter is attached to recyclerView there.
 */
package net.dorteno.ui.notifications

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.arellomobile.mvp.MvpFragment
import com.arellomobile.mvp.presenter.InjectPresenter

import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.get
import net.dorteno.core.CacheHelper
import net.dorteno.core.models.EventNotification
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.SecondaryActivity
import net.dorteno.ui.common.fadeIn
import net.dorteno.ui.common.fadeOut
import net.dorteno.ui.common.OnViewHolderClickListener
import net.dorteno.utils.NotificationInfo
import net.dorteno.utils.OemBadgeHelper

/**
 * Notifications list fragment
 */
class NotificationsFragment : MvpFragment(), NotificationsView,
        OnViewHolderClickListener<NotificationsAdapter.NotificationHolder> {

    companion object {
        /**
         * Request code for SecondaryActivity launches; a return with it triggers a refresh
         * whatever the result code.
         */
        private const val REQUEST_CODE = 104
    }

    @InjectPresenter
    lateinit var presenter: NotificationsPresenter

    private lateinit var adapter: NotificationsAdapter

    private lateinit var recyclerView:  RecyclerView
    private lateinit var swipeLayout:   SwipeRefreshLayout
    private lateinit var textViewHolder: TextView

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_notifications, container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView  = view.get(R.id.recyclerView)
        swipeLayout   = view.get(R.id.swipeRefreshLayout)
        textViewHolder = view.get(R.id.textView_holder)

        with(recyclerView) {
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(view.context,
                    DividerItemDecoration.VERTICAL))
        }
        with(swipeLayout) { setOnRefreshListener { presenter.update() } }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = NotificationsAdapter(
                DortenoApp.graph.dataCache.getMultipleObjects(
                        CacheHelper.TABLE_NOTIFICATIONS, EventNotification::class.java))
        adapter.itemClickListener = this

        recyclerView.adapter = adapter

        // Only the first creation fetches; on recreation savedInstanceState is non-null and the
        // list comes from the cache and the presenter's replayed view state.
        if (savedInstanceState == null) presenter.update()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) presenter.update()
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.notifications)
    }

    // Presenter functions

    override fun updateDataset(dataset: List<EventNotification>) {
        adapter.update(dataset)

        // The badge shows the number of notifications received, e.g. 3 for a list of three.
        activity?.let { OemBadgeHelper(it).applyCount(dataset.size) }
        activity?.invalidateOptionsMenu()
    }

    override fun setProgress(progress: Boolean) { swipeLayout.isRefreshing = progress }

    override fun setMessage(message: Int) {
        // Zero hides the placeholder; otherwise the message fills the placeholder when the list is
        // empty and becomes a toast when rows are shown, e.g. an error after a refresh with five
        // cached rows is a toast.
        when {
            message == 0 -> textViewHolder.fadeOut()
            adapter.itemCount == 0 -> {
                textViewHolder.setText(message)
                textViewHolder.fadeIn()
            }
            else -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    // Events

    override fun onViewHolderClick(holder: NotificationsAdapter.NotificationHolder) {
        val item = adapter.getItem(holder.adapterPosition)

        // If section is defined, open it; otherwise, try to open related URL
        val section = NotificationInfo.sectionFor(item)
        // A section of 0 means none, so the URL from NotificationInfo is opened instead.
        if (section != 0) startActivityForResult(Intent(activity, SecondaryActivity::class.java)
                .putExtra("section", section), REQUEST_CODE)
        else NavigationHelper.openUrl(activity, NotificationInfo.urlFor(item))
    }
}
