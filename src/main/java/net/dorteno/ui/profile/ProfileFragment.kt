/*
 * Shows the profile screen as a list with a user header row followed by menu entries, some of
 * which are groups that open their subitems inline. onViewCreated sets up the RecyclerView.
 * onActivityCreated then builds the menu map, gives its root list (key 0) to a ProfileMenuAdapter
 * and asks the presenter to refresh the user. The adapter's dataset is that same list object, so
 * expanding and collapsing groups edits menu[0] in place. Clicks come back through
 * onViewHolderClick, which dispatches on holder subtype; onUserUpdated redraws only the header
 * row.
 */
package net.dorteno.ui.profile

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.arellomobile.mvp.MvpFragment
import com.arellomobile.mvp.presenter.InjectPresenter
import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.get
import net.dorteno.ui.ListMenuItem
import net.dorteno.ui.MenuItemState
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.ScrollableFragment
import net.dorteno.ui.common.OnViewHolderClickListener
import net.dorteno.ui.profile.ProfileMenuAdapter.MenuGroupHolder
import net.dorteno.ui.profile.ProfileMenuAdapter.MenuHeaderHolder
import net.dorteno.ui.profile.ProfileMenuAdapter.MenuItemHolder

class ProfileFragment : MvpFragment(), ProfileView, View.OnClickListener,
    ScrollableFragment, OnViewHolderClickListener<MenuItemHolder> {

    /**
     * Kept non-private because the generated presenter binder assigns this property from outside
     * the class.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @InjectPresenter
    lateinit var presenter: ProfilePresenter

    private lateinit var recyclerView: RecyclerView
    private lateinit var menu: Map<Int, MutableList<ListMenuItem>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view[R.id.recyclerView]
        recyclerView.apply {
            setHasFixedSize(true)
            // Turning off change animations lets notifyItemChanged(0) redraw the header without a
            // crossfade.
            addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onViewCreated, so recyclerView is already set when the adapter is attached.
        menu = profileMenu(activity)
        val adapter = ProfileMenuAdapter(menu[0]!!)
            .apply { itemClickListener = this@ProfileFragment }

        recyclerView.adapter = adapter

        presenter.updateUserInfo()
    }

    override fun onViewHolderClick(holder: MenuItemHolder) {
        // The header and group holders are subclasses of MenuItemHolder, so they must be matched
        // before the else branch.
        when (holder) {
            is MenuHeaderHolder -> NavigationHelper.openUrl(
                    activity,
                    "/authors/${DortenoApp.graph.dataStorage.userId}"
            )

            is MenuGroupHolder -> {
                val adapter = recyclerView.adapter as? ProfileMenuAdapter
                if (adapter != null) {
                    // Row 0 is the header, so the dataset index is one less than the adapter
                    // position; a group at row 3 is dataset[2].
                    val item = adapter.dataset[holder.adapterPosition - 1]
                    // Read before the reset below, which would turn an EXPANDED group back into
                    // EXPANDABLE.
                    val expand = item.state != MenuItemState.EXPANDED
                    // Either way every subitem is dropped and every expanded group is reset, so
                    // at most the clicked group ends up open. Subitems are removed before indexOf
                    // so the insert point is correct. Example: if group A at index 0 has 3 open
                    // subitems and B sits at index 4, clicking B removes them, B moves to index 1,
                    // and B's subitems go in at 2.
                    adapter.dataset.removeAll { it.state == MenuItemState.SUBITEM }
                    adapter.dataset.filter { it.state == MenuItemState.EXPANDED }
                            .forEach { it.state = MenuItemState.EXPANDABLE }
                    if (expand) {
                        item.state = MenuItemState.EXPANDED
                        val position = adapter.dataset.indexOf(item) + 1
                        // Every group id must have an entry in menu; a missing one gives null, and
                        // !! throws.
                        val subList = menu[item.id]!!
                        adapter.dataset.addAll(position, subList)
                    }
                    // Rows are removed and inserted at several places at once, so the whole list
                    // is refreshed.
                    adapter.notifyDataSetChanged()
                }
            }

            else -> {
                val adapter = recyclerView.adapter as? ProfileMenuAdapter
                // The adapter's get returns null for the header and for out-of-range positions, so
                // nothing happens for those.
                val item = adapter?.get(holder.adapterPosition)
                item?.let {
                    when (it.id) {
                        // Logging out needs confirmation; only the positive button calls
                        // presenter.logout().
                        R.id.action_logout -> AlertDialog.Builder(activity)
                            .setMessage(
                                    getString(R.string.logout_confirm, DortenoApp.graph.dataStorage.userNickname)
                            )
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.logout) { _, _ -> presenter.logout() }
                            .create()
                            .show()

                        else -> NavigationHelper.openSection(activity, it.id)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The activity is null-checked because the fragment may not be attached.
        activity?.setTitle(R.string.profile)
    }

    override fun onClick(v: View) {
        // The clicked view's id is used as the section id, the same id space as menu item ids.
        NavigationHelper.openSection(activity, v.id)
    }

    override fun scrollToTop() = recyclerView.smoothScrollToPosition(0)

    override fun onUserUpdated() {
        // Only the header row shows user data.
        recyclerView.adapter?.notifyItemChanged(0)
    }

}
