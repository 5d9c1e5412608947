/*
 * Robolectric tests of signing in, signing out and the profile menu, driven against a local mock
 * server. Each test registers a handler that maps every recorded request to a MockResponse, opens
 * MainActivity, clicks through the real views, and waits for asynchronous work before asserting.
 * Results are checked from outside the screens: the graph's data storage, cache and history store,
 * the recorded requests, the cookie store, toasts and broadcasts.
 */
package net.dorteno

import android.support.design.widget.TextInputLayout
import android.widget.Button
import android.widget.EditText
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import net.dorteno.core.CacheHelper
import net.dorteno.core.models.EventNotification
import net.dorteno.ui.MainActivity
import net.dorteno.ui.auth.SocialLoginActivity
import net.dorteno.ui.auth.SignInFragment
import net.dorteno.ui.profile.ProfileFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    /**
     * The server sends premium in seconds. The tests expect it stored multiplied by 1000, so
     * 1700000000 here becomes 1700000000000 in storage.
     */
    private val userJson = """{"result":true,"data":{"id":7,"nickname":"Reader","avatar_path":"/a.png","background_path":"/b.jpg","premium":1700000000},"error":null}"""

    /**
     * Runs the full activity lifecycle, then opens the sign-in section. executePendingTransactions
     * is needed because the transaction is otherwise still queued and the content lookup would not
     * find the SignInFragment for the cast.
     */
    private fun signInScreen(): Pair<MainActivity, SignInFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openSection(R.id.nav_authorize, false)
        activity.fragmentManager.executePendingTransactions()
        return activity to activity.fragmentManager.findFragmentById(R.id.content) as SignInFragment
    }

    /**
     * Fills both fields and presses the sign-in button, just as a user would.
     */
    private fun type(f: SignInFragment, login: String, password: String) {
        f.view!!.findViewById<EditText>(R.id.input_username).setText(login)
        f.view!!.findViewById<EditText>(R.id.input_password).setText(password)
        f.view!!.findViewById<Button>(R.id.button_sign_in).performClick()
    }

    @Test
    fun passwordSignInStoresTheSessionAndOpensTheProfile() {
        // Login returns two session cookies and the profile call returns userJson. Any other path
        // gets 404, so a stray request cannot pass as success.
        TestSite.answer {
            when (it.path) {
                "/login_check" -> TestSite.json("""{"result":true,"reason":"","delete_reason":"","can_be_restored":false}""")
                        .addHeader("Set-Cookie", "PHPSESSID=s1; path=/").addHeader("Set-Cookie", "remme2=r1; path=/")
                "/app-api/user/info" -> TestSite.json(userJson)
                else -> MockResponse().setResponseCode(404)
            }
        }
        val (activity, f) = signInScreen()
        // The spaces around the login are expected to be trimmed, because the body assertion below
        // requires login=reader.
        type(f, " reader ", "secret")
        // The login and profile calls run asynchronously, so the test waits until the profile
        // screen replaces the form.
        TestSite.idleUntil { activity.fragmentManager.findFragmentById(R.id.content) is ProfileFragment }

        val store = DortenoApp.graph.dataStorage
        assertEquals("s1", store.phpsessid)
        assertEquals("r1", store.remme2)
        assertEquals("Reader", store.userNickname)
        // The seconds-to-milliseconds conversion: 1700000000 times 1000.
        assertEquals(1700000000000L, store.userPremium)
        // The first request is the login form, and it always includes remember=on.
        assertEquals("login=reader&password=secret&remember=on", TestSite.requests[0].body.readUtf8())
        // The second request, the profile fetch, must replay both cookies taken from the login
        // response.
        assertEquals(listOf("PHPSESSID=s1", "remme2=r1"), TestSite.requests[1].headers.values("cookie"))
        assertTrue(activity.fragmentManager.findFragmentById(R.id.content) is ProfileFragment)
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
        // A successful sign-in also starts NotificationService.
        assertEquals(NotificationService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }

    @Test
    fun emptyFieldGetsTheFocusAndNothingIsSent() {
        // Every request would get a 500, but the test asserts that none is sent at all.
        TestSite.answer { MockResponse().setResponseCode(500) }
        val (_, f) = signInScreen()
        // A login of only spaces counts as empty, so focus moves to the username field.
        type(f, "  ", "secret")
        assertTrue(f.view!!.findViewById<EditText>(R.id.input_username).hasFocus())
        type(f, "reader", "")
        assertTrue(f.view!!.findViewById<EditText>(R.id.input_password).hasFocus())
        // Absence of a request cannot be waited for with idleUntil, so the test sleeps 200 ms to
        // let any stray call arrive before checking.
        Thread.sleep(200)
        assertTrue(TestSite.requests.isEmpty())
    }

    @Test
    fun eachFailureShowsItsMessageAndKeepsNoSession() {
        // Each server answer is paired with the message the form must show. A true result carrying
        // only PHPSESSID, a false result with no reason, and broken JSON all map to
        // error_server_response, while HTTP 500 maps to error_occurred.
        val cases = listOf(
                TestSite.json("""{"result":false,"reason":"invalid_credentials"}""") to R.string.error_invalid_credentials,
                TestSite.json("""{"result":false,"reason":"too_many_attempts"}""") to R.string.error_too_many_attempts,
                TestSite.json("""{"result":false,"reason":"deleted","delete_reason":"x","can_be_restored":true}""") to R.string.error_profile_deleted,
                TestSite.json("""{"result":false}""") to R.string.error_server_response,
                TestSite.json("""{"result":true}""").addHeader("Set-Cookie", "PHPSESSID=s1; path=/") to R.string.error_server_response,
                MockResponse().setResponseCode(500) to R.string.error_occurred,
                TestSite.json("{not json") to R.string.error_server_response)
        val (_, f) = signInScreen()
        val error = f.view!!.findViewById<TextInputLayout>(R.id.inputLayout_password)
        for ((answer, message) in cases) {
            TestSite.answer { answer }
            // The error is cleared first so that idleUntil waits for this case's message and not
            // the previous one.
            error.error = null
            type(f, "reader", "wrong")
            TestSite.idleUntil { error.error != null }
            assertEquals(f.getString(message), error.error.toString())
            // No case may leave a session behind, including the one where a PHPSESSID cookie did
            // arrive.
            assertTrue(!DortenoApp.graph.dataStorage.isAuthorized())
        }
    }

    @Test
    fun failedProfileFetchClearsTheStoredSession() {
        // Two ways the profile fetch can fail after a good login: a false result with
        // not_authorized, and HTTP 401.
        for (answer in listOf(TestSite.json("""{"result":false,"data":null,"error":"not_authorized"}"""),
                MockResponse().setResponseCode(401))) {
            TestSite.answer {
                // Login succeeds with both cookies, and every other path gets the failing answer
                // under test.
                if (it.path == "/login_check") TestSite.json("""{"result":true}""")
                        .addHeader("Set-Cookie", "PHPSESSID=s1; path=/").addHeader("Set-Cookie", "remme2=r1; path=/")
                else answer
            }
            val (activity, f) = signInScreen()
            type(f, "reader", "secret")
            // Waits until both the login and the profile request have happened and the session is
            // gone again.
            TestSite.idleUntil { TestSite.requests.size == 2 && !DortenoApp.graph.dataStorage.isAuthorized() }
            // The remme2 cookie is also cleared, so the whole stored session is dropped and not
            // just an authorized flag.
            assertEquals(null, DortenoApp.graph.dataStorage.remme2)
            assertTrue(activity.fragmentManager.findFragmentById(R.id.content) is SignInFragment)
        }
    }

    /**
     * The result of signIn() is used below as the data storage; here it gets nickname Reader and
     * no premium.
     */
    private fun signedIn() = signIn().apply { userNickname = "Reader"; userPremium = null }

    @Test
    fun socialSignInReturnsOkOnceBothCookiesAreStoredAndFetchesTheProfile() {
        // Only the profile call is answered, because social sign-in takes its cookies from the
        // WebView cookie store instead of a login request.
        TestSite.answer { if (it.path == "/app-api/user/info") TestSite.json(userJson) else MockResponse().setResponseCode(404) }
        val (activity, f) = signInScreen()
        f.view!!.findViewById<Button>(R.id.button_vkontakte).performClick()
        // Robolectric records the started activity without running it, so the test builds
        // SocialLoginActivity itself from the same intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        val social = Robolectric.buildActivity(SocialLoginActivity::class.java, started.intent).setup().get()
        val web = social.findViewById<WebView>(R.id.webView)
        assertEquals("http://${BuildConfig.API_DOMAIN}/soclogin/vk", shadowOf(web).lastLoadedUrl)

        // What the site's pages leave in the cookie store, one navigation after another.
        val site = "http://${BuildConfig.API_DOMAIN}/"
        // After the first navigation only PHPSESSID is present, so the activity must stay open.
        CookieManager.getInstance().setCookie(site, "PHPSESSID=s9")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, site + "soclogin/vk?step=2")
        assertFalse(social.isFinishing)
        // Once remme2 also exists, the next navigation finishes the activity with RESULT_OK.
        CookieManager.getInstance().setCookie(site, "remme2=r9")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, site + "home")
        assertTrue(social.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(social).resultCode)

        // The result is delivered by hand, using the request code recorded when the activity was
        // started.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        TestSite.idleUntil { activity.fragmentManager.findFragmentById(R.id.content) is ProfileFragment }
        // The profile fetch is the first request, and it carries the cookies copied from the
        // WebView store.
        assertEquals(listOf("PHPSESSID=s9", "remme2=r9"), TestSite.requests[0].headers.values("cookie"))
        assertEquals("Reader", DortenoApp.graph.dataStorage.userNickname)
    }

    @Test
    fun socialSignInOfAnUnknownTypeFailsAndTheFormShowsAnError() {
        val (activity, f) = signInScreen()
        // Type 5 is not a known social login type, so the activity finishes at once with
        // RESULT_FIRST_USER.
        val social = Robolectric.buildActivity(SocialLoginActivity::class.java,
                Intent(activity, SocialLoginActivity::class.java).putExtra("type", 5)).setup().get()
        assertTrue(social.isFinishing)
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(social).resultCode)
        // 182 is passed here as the fragment's request code; RESULT_FIRST_USER must show
        // error_occurred under the password field.
        f.onActivityResult(182, Activity.RESULT_FIRST_USER, null)
        assertEquals(f.getString(R.string.error_occurred),
                f.view!!.findViewById<TextInputLayout>(R.id.inputLayout_password).error.toString())
    }

    @Test
    fun profileShowsTheUserGroupsExpandAndItemsOpenSections() {
        // The server returns a different nickname, to prove the profile screen refreshes stored
        // data from the network.
        TestSite.answer { TestSite.json(userJson.replace("Reader", "Renamed")) }
        // Premium is stored in milliseconds here, matching the conversion checked above.
        signedIn().userPremium = 1700000000000L
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openSection(R.id.nav_profile_menu, false)
        activity.fragmentManager.executePendingTransactions()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView).apply { lay() }
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun text(i: Int) = row(i).findViewById<TextView>(android.R.id.text1).text.toString()
        // Formatted with the default locale's SHORT date style, which is what row 4 must show
        // inside premium_until.
        val date = java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.SHORT).format(java.util.Date(1700000000000L))
        assertEquals(activity.getString(R.string.premium_until, date), text(4))

        // The refresh is asynchronous, so the test waits until the new nickname reaches storage
        // and then relays out the list before reading row 0.
        TestSite.idleUntil { DortenoApp.graph.dataStorage.userNickname == "Renamed" }
        list.lay()
        assertEquals("Renamed", text(0))

        // Item count with every group collapsed.
        val top = list.adapter!!.itemCount
        row(5).performClick(); list.lay()                  // "fanfics" group opens its 5 items below it
        assertEquals(top + 5, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.add_fanfic), text(6))
        // Row 5 + 5 + 1 = 11 is the next group, pushed down by the five open items. Opening it
        // closes the first group, leaving top + 4 items, and it moves back to row 6 with its first
        // child at row 7.
        row(5 + 5 + 1).performClick(); list.lay()          // another group: the first one closes
        assertEquals(top + 4, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.messages), text(7))
        // Row 6 is now the open group itself, so clicking it collapses it.
        row(6).performClick(); list.lay()                  // and it closes again
        assertEquals(top, list.adapter!!.itemCount)

        // The id 7 from userJson produces the /authors/7 target.
        row(2).performClick()                              // "my profile" opens its page
        activity.fragmentManager.executePendingTransactions()
        assertEquals("/authors/7", activity.fragmentManager.findFragmentById(R.id.content).arguments.getString("target"))
        // Going back rebuilds the profile screen, so the recycler view is looked up again instead
        // of reusing the old one.
        activity.onBackPressed(); activity.fragmentManager.executePendingTransactions(); list.lay()
        val header = activity.findViewById<RecyclerView>(R.id.recyclerView).apply { lay() }
                .findViewHolderForAdapterPosition(0)!!.itemView
        // Clicking the avatar in the header opens the same author page, which the test checks
        // through the history store.
        header.findViewById<View>(R.id.imageView_avatar).performClick()
        activity.fragmentManager.executePendingTransactions()
        assertEquals("/authors/7", DortenoApp.graph.historyStore.lastUrl)
    }

    @Test
    fun logoutAsksThenClearsEverythingAndOpensSignIn() {
        val store = signedIn()
        // A cached notification and a site cookie are seeded so the test can see that logout
        // removes both.
        DortenoApp.graph.dataCache.putMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, listOf(EventNotification("pm", 2)))
        CookieManager.getInstance().setCookie("http://${BuildConfig.API_DOMAIN}/", "PHPSESSID=s1")
        TestSite.answer { TestSite.json(userJson) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openSection(R.id.nav_profile_menu, false)
        activity.fragmentManager.executePendingTransactions()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView).apply { lay() }
        // The last row of the profile list is the logout entry.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()

        // The confirmation dialog names the current user.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.logout_confirm, "Reader"),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Work posted after the confirmation runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(store.isAuthorized())
        assertEquals(0, DortenoApp.graph.dataCache.getCount(CacheHelper.TABLE_NOTIFICATIONS))
        assertEquals(null, CookieManager.getInstance().getCookie("http://${BuildConfig.API_DOMAIN}/"))
        assertTrue(activity.fragmentManager.findFragmentById(R.id.content) is SignInFragment)
        val bar = activity.bar()
        // The bar's last item switches to the sign-in entry.
        assertEquals(R.id.nav_authorize, bar.menu.getItem(bar.menu.size() - 1).itemId)
        // The latest broadcast must reset the launcher badge to 0.
        val badge = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(0, badge.getIntExtra("badge_count", -1))
    }
}
