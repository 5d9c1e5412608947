/*
 * Hosts one content area and swaps fragments into it for bottom-navigation sections and for URLs.
 * It keeps navStack, a stack of section ids alongside the fragment back stack, where 0 marks a URL
 * screen. Navigation goes through openSection or openUrl: each replaces the content, pushes onto
 * navStack, records the screen in graph.historyStore and calls syncNavMenu to check the matching
 * bottom item. onBackPressed pops both stacks together, so they must stay in step, and navStack is
 * saved across recreation.
 */
package net.dorteno.ui

import android.app.FragmentManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.IdRes
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import android.content.Intent
import java.util.Stack
import net.dorteno.DortenoApp.Companion.graph
import net.dorteno.NotificationService
import net.dorteno.R
import net.dorteno.core.CacheHelper
import net.dorteno.disableShiftMode
import net.dorteno.dpToPx
import net.dorteno.canPopBackStack
import net.dorteno.restoreCheckBehavior
import net.dorteno.uncheckAll
import net.dorteno.ui.common.view
import net.dorteno.ui.notifications.NotificationsFragment
import net.dorteno.ui.reader.ReaderFragment
import net.dorteno.ui.settings.SettingsActivity
import net.dorteno.ui.web.WebViewFragment
import net.dorteno.utils.OemBadgeHelper
import net.dorteno.utils.TextIconDrawable
import net.dorteno.utils.weak

class MainActivity : AppCompatActivity(),
    BottomNavigationView.OnNavigationItemSelectedListener,
    BottomNavigationView.OnNavigationItemReselectedListener,
    FragmentManager.OnBackStackChangedListener {

    private val bottomNav: BottomNavigationView by view(R.id.nav_bottom)

    /**
     * Set by the first back press at the root when confirmExit is on and cleared by a Handler 2000
     * ms later; a second press inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * One entry per screen opened since the last root reset; the top is the visible screen's
     * section id, or 0 for a URL screen.
     */
    private lateinit var navStack: Stack<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        navStack = Stack()
        (savedInstanceState?.getSerializable("navstack") as? List<Int>)
                ?.let { navStack.addAll(it) }

        requestedOrientation = graph.appSettings.orientationLock

        fragmentManager.addOnBackStackChangedListener(this)
        bottomNav.setOnNavigationItemSelectedListener(this)
        bottomNav.setOnNavigationItemReselectedListener(this)
        // The authorization state picks which of the two bottom menus is shown;
        // invalidateNavigationMenu rebuilds it the same way.
        bottomNav.inflateMenu(
                if (graph.dataStorage.isAuthorized())
                    R.menu.nav_bottom_authorized
                else
                    R.menu.nav_bottom_unauthorized)
        bottomNav.disableShiftMode()

        // On a fresh start, the intent's section extra wins over its URL path, and both win over
        // the remembered screen.
        if (savedInstanceState == null) {
            val section = intent?.getIntExtra("section", 0) ?: 0
            if (section != 0) {
                openSection(section, false)
            } else {
                val url = intent?.data?.path
                if (url != null) {
                    NavigationHelper.openUrl(this, url)
                } else {
                    val lastUrl = graph.historyStore.lastUrl
                    val lastSection = graph.historyStore.lastSection
                    val firstItem = bottomNav.menu.getItem(0)
                    // The first section becomes the root without a back-stack entry, so a restored
                    // screen is pushed above it and back returns to that section.
                    openSection(firstItem.itemId, false)
                    if (lastUrl != null) {
                        openUrl(lastUrl)
                    } else if (lastSection != 0) {
                        openSection(lastSection, true)
                    }
                }
            }
        } else {
            // After recreation the fragments come back on their own; this only refreshes the Up
            // arrow and clears the bottom check when a pushed screen is on top.
            onBackStackChanged()
            if (fragmentManager.canPopBackStack) {
                bottomNav.uncheckAll()
            }
        }
    
        val root = findViewById<View>(R.id.root)
        val kbSize = dpToPx(200f)
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val activityRoot = root.rootView
                val heightDiff = activityRoot.height - root.height
    
                // Example: rootView height 1920 and root height 1100 give a difference of 820,
                // which is above 200 dp (600 px at density 3), so the bar hides while the keyboard
                // is open.
                if (heightDiff > kbSize) { // if more than size of keyboard, its probably a keyboard
                    bottomNav.visibility = View.GONE
                } else {
                    bottomNav.visibility = View.VISIBLE
                }
            }
        })
    
        // Published through a weak reference and cleared in onDestroy, so the static field does
        // not keep a destroyed activity alive.
        instance = this
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SettingsActivity.REQUEST_CODE -> {
                // Returning from settings re-reads the orientation lock so a changed value applies
                // at once.
                requestedOrientation = graph.appSettings.orientationLock
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    
        val section = intent?.getIntExtra("section", 0) ?: 0
        if (section != 0) {
            // Unlike the first launch in onCreate, a section arriving in a new intent is pushed on
            // top of the current screen.
            openSection(section, true)
        } else {
            intent?.data?.path?.let { NavigationHelper.openUrl(this, it) }
        }
    }
    
    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }
    
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode) {
            // In multi-window mode the action bar is hidden to save space.
            supportActionBar?.hide()
        }
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.opts_main, menu)
        return super.onCreateOptionsMenu(menu)
    }
    
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.nav_notifications)?.let { item ->
            if (graph.dataStorage.isAuthorized()) {
                // A count of 0 shows the plain icon, 1 to 9 shows the digit, and anything above 9
                // shows "∞" (for example, 12 gives "∞").
                val cnt = graph.dataCache.getCount(CacheHelper.TABLE_NOTIFICATIONS)
                if (cnt == 0) {
                    item.setIcon(R.drawable.ic_w_notify)
                } else {
                    item.icon = TextIconDrawable.create(
                        this,
                        R.drawable.ic_w_notify,
                        if (cnt > 9) "∞" else cnt.toString(),
                        R.color.colorAppDark
                    )
                }
                item.isVisible = true
            } else {
                item.isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up pops a pushed screen the same way back does; on the root it does nothing.
                if (fragmentManager.canPopBackStack) {
                    onBackPressed()
                    true
                } else false
            }
            // If the notifications screen is already showing, its presenter is refreshed instead
            // of opening a second copy.
            R.id.nav_notifications -> {
                (fragmentManager.findFragmentById(R.id.content) as? NotificationsFragment)
                    ?.presenter?.update()
                    ?: openSection(R.id.nav_notifications, true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    /**
     * By default, sections present in the bottom menu become a new root and any other section is
     * pushed. It returns false and changes nothing when NavigationHelper has no fragment for the
     * id.
     */
    fun openSection(@IdRes section: Int, addToBackStack: Boolean = !isInMenu(section)): Boolean {
        return NavigationHelper.getFragment(section)?.let {
            if (!addToBackStack) {
                navStack.clear()
                // Every back-stack entry is named "meow", so the inclusive pop clears the whole
                // fragment back stack.
                fragmentManager.popBackStack("meow", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            fragmentManager.beginTransaction().apply {
                replace(R.id.content, it)
                if (addToBackStack) addToBackStack("meow")
                // This is pushed even when there is no back-stack entry: after the clear it
                // becomes the only root entry. For example, tapping section A gives [A], and a
                // following URL gives [A, 0].
                navStack.push(section)
                commitAllowingStateLoss()
            }
            syncNavMenu()
            graph.historyStore.lastUrl = null
            graph.historyStore.lastSection = section
            true
        } ?: false
    }
    
    fun openUrl(url: String, addToBackStack: Boolean = true) {
        if (!addToBackStack) {
            fragmentManager.popBackStack("meow", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            navStack.clear()
        }
        // Paths starting with "/readfic/" open in the reader; all other paths open in the web
        // view.
        val fragment = if (url.startsWith("/readfic/")) ReaderFragment.url(url) else WebViewFragment.url(url)
        val transaction = fragmentManager.beginTransaction().apply {
            replace(R.id.content, fragment)
            if (addToBackStack) addToBackStack("meow")
        }
        navStack.push(0)
        graph.historyStore.lastUrl = url
        graph.historyStore.lastSection = 0
        transaction.commitAllowingStateLoss()
        syncNavMenu()
    }
    
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Check behaviour is restored first because syncNavMenu may have unchecked every item.
        bottomNav.restoreCheckBehavior()
        return openSection(item.itemId, false)
    }
    
    override fun onNavigationItemReselected(item: MenuItem) {
        // Tapping the checked item scrolls the current screen to the top; an item left unchecked
        // by uncheckAll is handled as a new selection.
        if (item.isCheckable && item.isChecked) {
            (fragmentManager.findFragmentById(R.id.content) as? ScrollableFragment)
                ?.scrollToTop()
        } else {
            onNavigationItemSelected(item)
        }
    }
    
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Read back as "navstack" in onCreate.
        outState?.putSerializable("navstack", navStack)
    }
    
    override fun onBackStackChanged() {
        supportActionBar?.setDisplayHomeAsUpEnabled(fragmentManager.canPopBackStack)
    }
    
    override fun onBackPressed() {
        if (fragmentManager.canPopBackStack) {
            fragmentManager.popBackStackImmediate()
            // navStack drops the popped screen along with the fragment pop, and lastSection
            // becomes the screen now on top; a URL screen (0) is remembered by its target.
            graph.historyStore.lastSection = navStack.run { pop(); peek() }
            // Example: [A, 0, B] pops B, leaving 0 on top, so lastSection becomes 0 and lastUrl
            // comes from the visible fragment's "target" argument.
            graph.historyStore.lastUrl = if (navStack.peek() != 0) null
                    else fragmentManager.findFragmentById(R.id.content)?.arguments?.getString("target")
            syncNavMenu()
        } else {
            if (graph.appSettings.confirmExit && !doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce = true

                Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show()
    
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            } else {
                // Clearing the history on exit makes the next launch start at the first bottom
                // section.
                graph.historyStore.lastUrl = null
                graph.historyStore.lastSection = 0
                super.onBackPressed()
            }
        }
    }
    
    /**
     * Rebuilds both menus for the signed-out state, dismisses the notification, zeroes the
     * launcher badge and opens the authorize screen as the new root.
     */
    fun setNotAuthorized() {
        invalidateOptionsMenu()
        invalidateNavigationMenu()
        NotificationService.dismiss(this)
        OemBadgeHelper(this).applyCount(0)
        openSection(R.id.nav_authorize, false)
    }

    fun invalidateNavigationMenu() {
        // inflateMenu adds to the existing items, so the old menu is cleared first to avoid
        // duplicates.
        bottomNav.menu.clear()
        bottomNav.inflateMenu(
            if (graph.dataStorage.isAuthorized())
                R.menu.nav_bottom_authorized
            else
                R.menu.nav_bottom_unauthorized)
        bottomNav.disableShiftMode()
    }

    private fun syncNavMenu() {
        // If the top id is in the bottom menu, that item is checked; 0, an empty stack or a
        // section outside the menu unchecks every item.
        val section = if (navStack.empty()) 0 else navStack.peek()
        bottomNav.menu.findItem(section)?.let {
            bottomNav.restoreCheckBehavior()
            it.isChecked = true
        } ?: run {
            bottomNav.uncheckAll()
        }
    }
    
    private fun isInMenu(@IdRes item: Int): Boolean {
        return bottomNav.menu.findItem(item) != null
    }
    
    companion object {
        /**
         * The setter is private, so only this activity assigns or clears the field.
         */
        var instance: MainActivity? by weak(null)
            private set
    }
}
