/*
 * Covers the web screens under Robolectric. It checks how section and reader pages load with the
 * stored session cookies, and how link handling routes URLs to sections, the reader, the browser
 * or downloads. It also covers page errors, alerts and the file chooser, and how DownloadService
 * saves a file and notifies. No page really loads, so tests call the shadowed WebView's clients
 * directly and read the requested address from lastLoadedUrl. Downloads talk to TestSite, whose
 * port comes from the same BuildConfig.API_DOMAIN as site.
 */
package net.dorteno

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import net.dorteno.ui.MainActivity
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.SecondaryActivity
import net.dorteno.ui.auth.SignInFragment
import net.dorteno.ui.reader.ReaderActivity
import net.dorteno.ui.reader.ReaderFragment
import net.dorteno.ui.web.WebViewActivity
import net.dorteno.ui.web.WebViewFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every page URL asserted below starts with this address.
     */
    private val site = "http://${BuildConfig.API_DOMAIN}"
    /**
     * A null intent builds the activity with its default launch intent; the controller is returned
     * so tests can pause, resume or recreate it.
     */
    private fun main(intent: Intent? = null): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    /**
     * The WebView of whatever screen is on top; throws if that screen has no view.
     */
    private fun MainActivity.web() = top().view!!.findViewById<WebView>(R.id.webView)

    @Test
    fun sectionPageLoadsWithCookiesAndRoutesLinks() {
        signIn()
        val activity = main().get()
        activity.openSection(R.id.nav_fanfics, false)
        val web = activity.web()
        // The fanfics section loads /fanfiction, and the session from signIn is in the cookie
        // store for the site.
        assertEquals("$site/fanfiction", shadowOf(web).lastLoadedUrl)
        assertEquals("PHPSESSID=s1; remme2=r1", CookieManager.getInstance().getCookie("$site/"))

        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$site/home/news")           // a bottom-bar section
        assertTrue(activity.top() is WebViewFragment)
        // A link to a bottom-bar section switches the selected tab.
        assertEquals(R.id.nav_news, activity.bar().selectedItemId)
        // A reader link replaces the screen with ReaderFragment; going back returns to the web
        // screen for the next link.
        shadowOf(activity.web()).webViewClient.shouldOverrideUrlLoading(activity.web(), "$site/readfic/42")
        assertTrue(activity.top() is ReaderFragment)
        activity.onBackPressed()
        shadowOf(activity.web()).webViewClient.shouldOverrideUrlLoading(activity.web(), "https://example.org/x")    // outside: the browser
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/x", browser.dataString)
    }

    @Test
    fun finishedPageSetsTheTitleErrorsShowTheErrorPageAlertsShowADialog() {
        val activity = main().get()
        activity.openSection(R.id.nav_rules, false)
        val web = activity.web()
        val swipe = activity.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Opening a section starts the refresh spinner, and the finished-page callback stops it.
        assertTrue(swipe.isRefreshing)
        shadowOf(web).webViewClient.onPageFinished(web, "$site/rules")
        assertFalse(swipe.isRefreshing)
        web.loadUrl("$site/rules/other")
        // Pulling to refresh reloads the section's own address, not the page loaded after it, and
        // shows the spinner again.
        refresh(swipe)
        assertEquals("$site/rules", shadowOf(web).lastLoadedUrl)
        assertTrue(swipe.isRefreshing)

        // An error for a sub-resource leaves the page alone: no error page is loaded.
        shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {   // a failed image
            override fun getUrl() = Uri.parse("$site/a.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, null)
        assertEquals(null, shadowOf(web).lastLoadData)
        // A main-frame failure reported through the four-argument callback replaces the page with
        // the raw page_error resource.
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.onReceivedError(web, -2, "host lookup", "$site/rules")
        assertEquals(app.resources.getRawString(R.raw.page_error), shadowOf(web).lastLoadData.data)

        // A JavaScript alert is shown as a native AlertDialog carrying the alert's text.
        shadowOf(web).webChromeClient.onJsAlert(web, "$site/rules", "Saved!", null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Saved!", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun fileChooserNeedsTheStoragePermissionAndAnswersThePage() {
        val activity = main().get()
        activity.openSection(R.id.nav_faq, false)
        val web = activity.web()
        var picked: Array<Uri>? = null
        val callback = ValueCallback<Array<Uri>> { picked = it }
        // Without read permission the chooser is refused and a toast asks for the permission.
        assertFalse(shadowOf(web).webChromeClient.onShowFileChooser(web, callback, null))
        assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Once the permission is granted, the chooser is started for a result, and the picked URI
        // reaches the page's callback as a one-element array.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, callback, null))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val file = Uri.parse("file:///sdcard/a.png")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), picked?.toList())
    }

    @Test
    fun webViewActivityLoadsItsTarget() {
        val controller = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(app, WebViewActivity::class.java).putExtra("target", "/faq")).setup()
        // The target extra is a path resolved against the site.
        var web = controller.get().findViewById<WebView>(R.id.webView)
        assertEquals("$site/faq", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$site/readfic/5")
        // A reader link from this activity is handed to MainActivity instead of loading here.
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)

        shadowOf(web).pushEntryToHistory("$site/faq/2")                 // a page reached from there
        controller.recreate()                                   // turned: the restored page stays, nothing reloads
        web = controller.get().findViewById(R.id.webView)
        // After recreation the WebView keeps the page restored from history, /faq/2, instead of
        // loading the target /faq again.
        assertEquals("$site/faq/2", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun readerKeepsReaderLinksAndTheScrollPositionPerWork() {
        signIn()
        val controller = main()
        val activity = controller.get()
        // Opening a reader path shows ReaderFragment with the session cookies set.
        activity.openUrl("/readfic/42")
        val web = activity.web()
        assertEquals("$site/readfic/42", shadowOf(web).lastLoadedUrl)
        assertEquals("PHPSESSID=s1; remme2=r1", CookieManager.getInstance().getCookie("$site/"))
        // Links to other pages of the same work load in the same reader WebView.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$site/readfic/42/2")
        assertEquals("$site/readfic/42/2", shadowOf(web).lastLoadedUrl)
        assertTrue(activity.top() is ReaderFragment)
        // The site's path appears only in the query of another host, so the link is judged by its
        // host and goes to the browser.
        val foreign = "https://example.org/?u=//${BuildConfig.API_DOMAIN}/readfic/9"
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, foreign)
        assertEquals(foreign, shadowOf(activity).nextStartedActivity.dataString)   // the browser, not the reader

        // Pausing saves the scroll offset under the work id from the path, 42, which /readfic/42
        // and its page /readfic/42/2 share.
        web.scrollTo(0, 640)
        controller.pause()
        assertEquals(640, DortenoApp.graph.historyStore["42"])
        controller.resume()
        web.scrollTo(0, 0)
        // When a page of that work finishes loading, the saved offset 640 is scrolled back to.
        shadowOf(web).webViewClient.onPageFinished(web, "$site/readfic/42/2")
        assertEquals(640, web.scrollY)

        val reader = Robolectric.buildActivity(ReaderActivity::class.java,
                Intent(app, ReaderActivity::class.java).putExtra("target", "/readfic/77")).setup().get()
        // ReaderActivity loads its target extra the same way.
        assertEquals("$site/readfic/77", shadowOf(reader.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun downloadAsksSavesTheFileAndItsNotificationOpensIt() {
        // Only the download path gets a file body, named in Content-Disposition; any other path
        // gets 404.
        TestSite.answer {
            if (it.path == "/fanfic_download/txt/42") MockResponse().setBody("Северный ветер")
                    .setHeader("Content-Disposition", "attachment; filename=\"work_42.txt\"")
            else MockResponse().setResponseCode(404)
        }
        val activity = main().get()
        // Without write permission openUrl returns false and asks for the permission.
        assertFalse(NavigationHelper.openUrl(activity, "$site/fanfic_download/txt/42"))
        assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With it, openUrl takes the link and asks for confirmation; ticking the checkbox turns
        // confirmation off for later downloads.
        assertTrue(NavigationHelper.openUrl(activity, "$site/fanfic_download/txt/42"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CheckBox>(android.R.id.checkbox)!!.performClick()
        assertFalse(DortenoApp.graph.appSettings.confirmDownloads)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The looper is idled so work queued by the confirm button runs before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(activity).nextStartedService
        assertEquals("$site/fanfic_download/txt/42", start.dataString)

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The download's notification id is the hash code of its URL, so the test can find it from
        // the URL alone.
        val id = start.dataString!!.hashCode()
        val service = Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1).get()
        TestSite.idleUntil { shadowOf(service).isStoppedBySelf }
        // The body is saved in the app's external downloads folder under the name from the header.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "work_42.txt")
        assertEquals("Северный ветер", file.readText())
        val done = shadowOf(manager).getNotification(id)
        assertEquals(app.getString(R.string.download_done), shadowOf(done).contentTitle)
        val open = shadowOf(done.contentIntent).savedIntent
        // The done notification opens the file through the app's content provider, not by a file
        // path.
        assertEquals(Uri.parse("content://net.dorteno.files/downloads/work_42.txt"), open.data)
        app.contentResolver.query(open.data!!, null, null, null, null)!!.use {   // the provider serves that file
            it.moveToFirst()
            assertEquals(file.length(), it.getLong(it.getColumnIndex(android.provider.OpenableColumns.SIZE)))
        }

        val foreign = "https://example.org/?u=//${BuildConfig.API_DOMAIN}/fanfic_download/txt/42"
        assertTrue(NavigationHelper.openUrl(activity, foreign))
        assertEquals(foreign, shadowOf(activity).nextStartedActivity.dataString)   // the browser, no download
        assertEquals(null, shadowOf(activity).nextStartedService)

        // Confirmation is off now: a link from outside goes straight to the download of its path.
        val outside = main(Intent(Intent.ACTION_VIEW, Uri.parse("https://dorteno.net/fanfic_download/txt/42"))).get()
        // The public host's link is mapped onto the test site's address with the same path.
        assertEquals("$site/fanfic_download/txt/42", shadowOf(outside).nextStartedService.dataString)
    }

    @Test
    fun downloadRefusesANameThatLeavesTheFolder() {
        // The server's file name steps up one folder; taken as is under the downloads folder, it
        // would land in the external files root, which is checked below.
        TestSite.answer { MockResponse().setBody("x").setHeader("Content-Disposition", "attachment; filename=\"../evil.txt\"") }
        val url = "$site/fanfic_download/txt/1"
        val service = Robolectric.buildService(DownloadService::class.java,
                Intent(app, DownloadService::class.java).setData(Uri.parse(url))).create().startCommand(0, 1).get()
        TestSite.idleUntil { shadowOf(service).isStoppedBySelf }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification for that URL reports failure.
        assertEquals(app.getString(R.string.download_failed), shadowOf(shadowOf(manager).getNotification(url.hashCode())).contentTitle)
        assertFalse(File(app.getExternalFilesDir(null), "evil.txt").exists())
    }

    @Test
    fun linksAndSectionsFromOutside() {
        val controller = main(Intent(Intent.ACTION_VIEW, Uri.parse("https://dorteno.net/readfic/42")))
        val activity = controller.get()
        // A view link to a reader path opens the reader and loads the same path from the test
        // site.
        assertTrue(activity.top() is ReaderFragment)
        assertEquals("$site/readfic/42", shadowOf(activity.web()).lastLoadedUrl)
        // A new intent with a section extra loads that section into the screen already open.
        controller.newIntent(Intent().putExtra("section", R.id.nav_faq))
        assertEquals("$site/faq", shadowOf(activity.web()).lastLoadedUrl)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://dorteno.net/home/news")))
        assertTrue(activity.top() is SignInFragment)                // a section needing sign-in
    }

    @Test
    fun secondaryActivityShowsOneSectionAndUpClosesIt() {
        val controller = Robolectric.buildActivity(SecondaryActivity::class.java,
                Intent(app, SecondaryActivity::class.java).putExtra("section", R.id.nav_faq)).setup()
        val activity = controller.get()
        // Pending transactions are run so the section's screen is in place.
        activity.fragmentManager.executePendingTransactions()
        assertTrue(activity.fragmentManager.findFragmentById(R.id.content) is WebViewFragment)
        // The up button finishes the activity.
        activity.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)

        signIn()
        val unknown = Robolectric.buildActivity(SecondaryActivity::class.java,
                Intent(app, SecondaryActivity::class.java).putExtra("section", 12345)).setup().get()
        // An unknown section id finishes the activity at once, even with a session stored.
        assertTrue(unknown.isFinishing)
    }
}
