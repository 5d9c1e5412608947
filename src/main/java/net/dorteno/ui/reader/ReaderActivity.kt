/*
 * Shows a web page in a WebView, starting from the "target" intent extra and routing every load
 * through the presenter, which calls back into loadUrl. The web clients report link clicks,
 * finished loads, JavaScript alerts and file-chooser requests through the WebNavCallback and
 * WebUiCallback methods. On recreation, the WebView history and scroll offset come back from the
 * saved Bundle instead of a fresh load. A file chooser opened for the page is kept in the
 * presenter until onActivityResult hands it the result.
 */
package net.dorteno.ui.reader

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar

import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter

import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.alert
import net.dorteno.applyDefault
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.common.fadeIn
import net.dorteno.ui.common.fadeOut
import net.dorteno.ui.common.FileChooser
import net.dorteno.ui.common.view
import net.dorteno.utils.PermissionUtil
import net.dorteno.web.InternalChromeClient
import net.dorteno.web.InternalWebClient
import net.dorteno.web.WebNavCallback
import net.dorteno.web.WebUiCallback

class ReaderActivity : MvpAppCompatActivity(), ReaderView, WebNavCallback, WebUiCallback {

    @InjectPresenter
    lateinit var presenter: ReaderPresenter

    /**
     * Current page address, replaced by onNewIntent and by in-app link clicks.
     */
    private lateinit var targetUrl: String

    private val webView: WebView by view(R.id.webView)

    private val progressBar: ProgressBar by view(R.id.progressBar)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = DortenoApp.graph.appSettings.orientationLock
        setContentView(R.layout.activity_reader)
        setTitle(R.string.loading)
        targetUrl = intent.getStringExtra("target")

        webView.settings.applyDefault(webView.context)
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorFbLight))
        webView.webViewClient = InternalWebClient(this)
        webView.webChromeClient = InternalChromeClient(this)

        // A recreated activity issues no loadUrl, so the presenter is told here that the page is
        // already loaded.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
            presenter.onPageLoaded()
            // Reads back the offset stored under "scrollY" in onSaveInstanceState.
            webView.scrollTo(0, savedInstanceState.getInt("scrollY"))
        } else {
            presenter.loadUrl(targetUrl)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        targetUrl = intent.getStringExtra("target")
        presenter.loadUrl(targetUrl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val chooser = presenter.fileChooser
        when (chooser) {
            null -> super.onActivityResult(requestCode, resultCode, data)
            else -> {
                // The chooser reports whether it consumed the result; otherwise the superclass
                // handles it.
                if (!chooser.processResult(contentResolver, requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
        // Cleared after every result, whether or not it was consumed, so a later result never
        // reaches an old chooser.
        presenter.fileChooser = null
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState and the "scrollY" read in onCreate.
        webView.saveState(outState)
        outState?.putInt("scrollY", webView.scrollY)
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        val pageTitle = webView.title
        // Uses the app name while the page has no title yet, such as before the first load
        // finishes.
        title = if (pageTitle.isNullOrEmpty()) getString(R.string.app_name) else pageTitle
    }

    override fun onLinkClick(url: String) {
        // Addresses containing "/readfic/" stay in this activity, and everything else is handed to
        // NavigationHelper.
        if (url.contains("/readfic/")) {
            presenter.loadUrl(url)
            targetUrl = url
            // Keeps the intent's "target" in step with the page, because onCreate reads it again
            // when the activity is recreated.
            intent.putExtra("target", url)
        } else {
            NavigationHelper.openUrl(this, url)
        }
    }

    override fun onPageLoaded() {
        presenter.onPageLoaded()
        title = webView.title
    }

    override fun loadUrl(target: String) {
        webView.loadUrl(target)
    }

    override fun setInProgress(progress: Boolean) {
        when (progress) {
            true -> progressBar.fadeIn()
            else -> progressBar.fadeOut()
        }
    }

    override fun onJsAlert(message: String) {
        alert(message)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onShowFileChooser(
            filePathCallback: ValueCallback<Array<Uri>>?,
            uploadMessage: ValueCallback<Uri>?,
            type: String
    ): Boolean {
        // Returning false tells the web client that no chooser was opened.
        if (!PermissionUtil.checkStorageReadPermission(this)) {
            return false
        }
        val chooser = FileChooser(filePathCallback, uploadMessage)
        chooser.open(this, type)
        // Stored on the presenter so that onActivityResult can find it.
        presenter.fileChooser = chooser
        return true
    }
}
