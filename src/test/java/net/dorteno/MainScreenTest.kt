/*
 * Robolectric tests of MainActivity navigation: bottom-bar roots versus pushed sections, Up and
 * Back, the history store that the next start reads, sign-in gating in NavigationHelper,
 * double-back exit, and the main menu entries. Each test starts a fresh activity through start(),
 * drives it by bar selection, menu rows or direct calls, and then checks the top fragment's target
 * argument or the stored state.
 */
package net.dorteno

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import net.dorteno.ui.MainActivity
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.auth.SignInFragment
import net.dorteno.ui.menu.MainMenuFragment
import net.dorteno.ui.notifications.NotificationsFragment
import net.dorteno.ui.reader.ReaderFragment
import net.dorteno.ui.settings.SettingsActivity
import net.dorteno.ui.web.WebViewFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Setting selectedItemId runs the bar's selection handling, exactly as a tap would.
     */
    private fun MainActivity.tap(id: Int) { bar().selectedItemId = id }
    private fun MainActivity.menuRow(i: Int) = findViewById<RecyclerView>(R.id.recyclerView).apply { lay() }
            .findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun bottomBarOpensRootsAndBackPopsOneScreen() {
        val activity = start()
        activity.tap(R.id.nav_find)
        // A section chosen from the bar replaces the content without adding to the back stack.
        assertEquals("/find", activity.top().arguments.getString("target"))
        assertFalse(activity.fragmentManager.canPopBackStack)
        activity.tap(R.id.nav_authorize)
        assertTrue(activity.top() is SignInFragment)

        activity.openSection(R.id.nav_rules)                       // not in the bar: pushed
        assertEquals("/rules", activity.top().arguments.getString("target"))
        assertTrue(activity.fragmentManager.canPopBackStack)
        // While a pushed section is showing, no bar item stays checked.
        assertFalse(activity.checked(R.id.nav_authorize))
        activity.openUrl("/faq")
        // Up pops exactly one screen, the /faq page, and returns to /rules.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals("/rules", activity.top().arguments.getString("target"))
        assertEquals(R.id.nav_rules, DortenoApp.graph.historyStore.lastSection)
        activity.onBackPressed()
        // Back pops /rules, restores the sign-in root and re-checks its bar item.
        assertTrue(activity.top() is SignInFragment)
        assertTrue(activity.checked(R.id.nav_authorize))
        assertEquals(R.id.nav_authorize, DortenoApp.graph.historyStore.lastSection)

        activity.openUrl("/faq"); activity.openSection(R.id.nav_rules); activity.top()
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))   // up to a URL screen: the next start reopens it
        // A brand-new activity opens /faq, so the history store keeps the URL screen that Up
        // returned to.
        assertEquals("/faq", start().top().arguments.getString("target"))
        activity.openSection(R.id.nav_rules); activity.top()
        activity.onBackPressed()
        // Going back onto a URL screen also records that URL.
        assertEquals("/faq", DortenoApp.graph.historyStore.lastUrl)
    }

    @Test
    fun sectionsNeedingSignInShowSignInWhenSignedOut() {
        start()
        // While signed out, notifications and the unknown id 12345 both resolve to SignInFragment,
        // while faq does not need a session.
        assertTrue(NavigationHelper.getFragment(R.id.nav_notifications) is SignInFragment)
        assertTrue(NavigationHelper.getFragment(R.id.nav_faq) is WebViewFragment)
        assertTrue(NavigationHelper.getFragment(12345) is SignInFragment)
        // Both cookies set counts as signed in; from then on the unknown id resolves to null
        // instead of the sign-in screen.
        DortenoApp.graph.dataStorage.apply { phpsessid = "s"; remme2 = "r" }
        assertTrue(NavigationHelper.getFragment(R.id.nav_notifications) is NotificationsFragment)
        assertNull(NavigationHelper.getFragment(12345))
    }

    @Test
    fun reselectingTheCheckedTabScrollsToTop() {
        val activity = start()
        activity.tap(R.id.nav_find)
        val web = activity.top().view!!.findViewById<WebView>(R.id.webView)
        web.scrollTo(0, 300)
        // Tapping the tab that is already checked scrolls its page to the top. The test idles the
        // looper for a second before checking scrollY.
        activity.tap(R.id.nav_find)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, web.scrollY)
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val activity = start()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast())
        // Three seconds outpace the two-second window, so the next Back again only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // This Back comes within the window of the previous one and finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // With confirmExit off, the first Back exits.
        DortenoApp.graph.appSettings.confirmExit = false
        val other = start()
        other.onBackPressed()
        assertTrue(other.isFinishing)
    }

    @Test
    fun mainMenuEntriesOpenSectionsAndTheRandomWork() {
        TestSite.answer { TestSite.json("""{"result":true,"data":{"id":42},"error":null}""") }
        val activity = start()
        // Row 10 opens the rules section.
        activity.menuRow(10).performClick()                        // rules
        assertEquals("/rules", activity.top().arguments.getString("target"))
        activity.onBackPressed()

        val progress = activity.top().view!!.findViewById<View>(R.id.frame_progress)
        // Row 8 asks the server for a random work and shows progress until the reply arrives.
        activity.menuRow(8).performClick()                         // random work
        assertEquals(View.VISIBLE, progress.visibility)
        TestSite.idleUntil { activity.top() is ReaderFragment }
        assertEquals("/app-api/fanfics/random", TestSite.requests[0].path)
        // The id 42 from the reply produces the /readfic/42 target.
        assertEquals("/readfic/42", activity.top().arguments.getString("target"))
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun randomWorkFailureOnlyHidesProgress() {
        val activity = start()
        val progress = activity.top().view!!.findViewById<View>(R.id.frame_progress)
        // Neither a 500 nor broken JSON opens any screen; the only effect is that progress is
        // hidden again.
        for (answer in listOf(MockResponse().setResponseCode(500), TestSite.json("{oops"))) {
            TestSite.answer { answer }
            activity.menuRow(8).performClick()
            TestSite.idleUntil { progress.visibility == View.GONE }
            assertEquals(View.GONE, progress.visibility)
            assertTrue(activity.top() is MainMenuFragment)
        }
    }

    @Test
    fun appSettingsOpensForResultAndTheOrientationIsReadAgain() {
        val activity = start()
        // Row 12 opens settings for result with request code 1181.
        activity.menuRow(12).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1181, started.requestCode)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("orientation_lock", "1").commit()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        // Orientation is read again on any result, even RESULT_CANCELED: the stored string "1"
        // becomes requested orientation 1.
        assertEquals(1, activity.requestedOrientation)
    }
}
