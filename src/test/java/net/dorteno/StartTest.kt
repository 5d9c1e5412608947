/*
 * Checks what MainActivity shows at launch. On a first start it shows the main menu tab with
 * nothing to go back to. With a remembered page or section, that screen sits above the main menu
 * and stays there across recreation. History is set through DortenoApp.graph.historyStore before
 * the activity is built, since launch reads it.
 */
package net.dorteno

import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import net.dorteno.ui.MainActivity
import net.dorteno.ui.menu.MainMenuFragment
import net.dorteno.ui.web.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {


    @Test
    fun firstStartOpensTheMainMenuTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Launch also initialises the image loader and writes preference defaults:
        // confirm_downloads true and notifications_priority stored as the string "1".
        assertTrue(ImageLoader.getInstance().isInited)
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertTrue(prefs.getBoolean("confirm_downloads", false))
        assertEquals("1", prefs.getString("notifications_priority", null))
        val content = activity.top()
        assertTrue(content is MainMenuFragment)
        val list = content.view!!.findViewById<RecyclerView>(R.id.recyclerView).apply { lay() }
        // The main menu has 13 rows, and the first is titled main.
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.main),
                (list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        assertEquals(R.id.nav_mainmenu, activity.bar().selectedItemId)
        assertEquals(activity.getString(R.string.app_name), activity.title.toString())
        // The first tab is the root, so there is no back stack entry.
        assertFalse(activity.fragmentManager.canPopBackStack)
    }

    @Test
    fun rememberedScreenReopensAboveTheFirstTabAndSurvivesRecreation() {
        // A remembered URL and an orientation lock of "0" are stored before launch; the lock is
        // applied as requested orientation 0.
        DortenoApp.graph.historyStore.lastUrl = "/faq"
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("orientation_lock", "0").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        assertEquals(0, activity.requestedOrientation)
        // The remembered page opens as a screen whose target argument is that URL. It sits above
        // the main menu, and the main menu item is not shown as checked.
        assertEquals("/faq", activity.top().arguments.getString("target"))
        assertTrue(activity.fragmentManager.canPopBackStack)
        assertFalse(activity.checked(R.id.nav_mainmenu))

        controller.recreate()
        activity = controller.get()
        assertTrue(activity.top() is WebViewFragment)
        assertTrue(activity.fragmentManager.canPopBackStack)
        assertFalse(activity.checked(R.id.nav_mainmenu))
        // Going back pops to the main menu, clears the remembered URL and records the main menu as
        // the last section.
        activity.onBackPressed()
        assertTrue(activity.top() is MainMenuFragment)
        assertTrue(activity.checked(R.id.nav_mainmenu))
        assertEquals(null, DortenoApp.graph.historyStore.lastUrl)
        assertEquals(R.id.nav_mainmenu, DortenoApp.graph.historyStore.lastSection)

        DortenoApp.graph.historyStore.lastUrl = null
        // With no URL but a remembered section, launch opens that section's page: nav_rules leads
        // to target /rules.
        DortenoApp.graph.historyStore.lastSection = R.id.nav_rules
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("/rules", again.top().arguments.getString("target"))
    }
}
