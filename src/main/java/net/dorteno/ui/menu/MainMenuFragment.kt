/*
 * Shows the main menu as a fixed list of thirteen rows in a RecyclerView and routes each tap by
 * the row's id. The list built in initMenu is both handed to SimpleMenuAdapter and kept in menu,
 * so a holder's adapter position indexes straight into it. A tap on the random-fic row goes to
 * MainMenuPresenter, which requests a fic and drives the progress frame back through
 * setInProgress. The settings row starts SettingsActivity from the host activity, and every other
 * row goes to NavigationHelper.openSection. Views are bound in onViewCreated, so setInProgress and
 * scrollToTop need that to have run first.
 */
package net.dorteno.ui.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.arellomobile.mvp.MvpFragment
import com.arellomobile.mvp.presenter.InjectPresenter

import net.dorteno.R
import net.dorteno.get
import net.dorteno.ui.ListMenuItem
import net.dorteno.ui.MenuItemState
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.ScrollableFragment
import net.dorteno.ui.common.OnViewHolderClickListener
import net.dorteno.ui.settings.SettingsActivity

class MainMenuFragment : MvpFragment(), MainMenuView, ScrollableFragment,
    OnViewHolderClickListener<SimpleMenuAdapter.MenuItemHolder> {

    /**
     * Assigned through the Moxy presenter binder, which supplies a MainMenuPresenter for this
     * fragment before the presenter is used.
     */
    @InjectPresenter
    lateinit var presenter: MainMenuPresenter
    /**
     * The same list instance the adapter shows; it is assigned only by initMenu.
     */
    private lateinit var menu: List<ListMenuItem>
    private lateinit var progressFrame: FrameLayout
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mainmenu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views come from the imported get operator on View; until this runs they are unset,
        // and reading a lateinit field earlier throws.
        progressFrame = view[R.id.frame_progress]
        recyclerView = view[R.id.recyclerView]
        // Lets RecyclerView skip re-measuring itself when adapter contents change; the row count
        // is fixed once initMenu has built the list.
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL)
        )
        val listMenu = initMenu(view.context)
        val adapter = SimpleMenuAdapter(listMenu)
        adapter.itemClickListener = this
        recyclerView.adapter = adapter
    }

    override fun setInProgress(progress: Boolean) {
        // GONE rather than INVISIBLE, so the hidden frame takes no layout space.
        progressFrame.visibility = (if (progress) View.VISIBLE else View.GONE)
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title reads app_name whenever the menu comes back to the
        // front.
        activity?.setTitle(R.string.app_name)
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun onViewHolderClick(holder: SimpleMenuAdapter.MenuItemHolder) {
        // Adapter positions match menu indices, e.g. position 8 is the ninth entry, nav_randomfic.
        val item = menu[holder.adapterPosition]
        when (item.id) {
            R.id.nav_randomfic -> presenter.openRandomFic()
            R.id.nav_app_settings -> {
                // The activity, not this fragment, starts settings, so the result goes to the
                // activity's onActivityResult under SettingsActivity.REQUEST_CODE.
                activity?.startActivityForResult(Intent(activity, SettingsActivity::class.java), SettingsActivity.REQUEST_CODE)
            }
            else -> NavigationHelper.openSection(activity, item.id)
        }
    }

    /**
     * All entries start in MenuItemState.NORMAL and their order is the on-screen order; titles are
     * resolved from c once, when the view is created.
     */
    private fun initMenu(c: Context): List<ListMenuItem> {
        menu = listOf(
            ListMenuItem(R.id.nav_index, R.drawable.ic_home, c.getString(R.string.main), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_fanfics, R.drawable.ic_stack_text, c.getString(R.string.fanfics), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_authors, R.drawable.ic_users, c.getString(R.string.authors), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_popular, R.drawable.ic_stats, c.getString(R.string.popular), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_find, R.drawable.ic_search, c.getString(R.string.search), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_requests, R.drawable.ic_lamp7, c.getString(R.string.requests), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_festivals, R.drawable.ic_bubble_smiley, c.getString(R.string.festivals), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_betas, R.drawable.ic_spell_check2, c.getString(R.string.betas), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_randomfic, R.drawable.ic_dice, c.getString(R.string.random_fic), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_faq, R.drawable.ic_help, c.getString(R.string.faq), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_rules, R.drawable.ic_warning2, c.getString(R.string.rules), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_support, R.drawable.ic_headset, c.getString(R.string.support), MenuItemState.NORMAL),
            ListMenuItem(R.id.nav_app_settings, R.drawable.ic_cog3, c.getString(R.string.app_settings), MenuItemState.NORMAL)
        )
        return menu
    }
}
