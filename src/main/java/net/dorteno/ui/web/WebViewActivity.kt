/*
 * Shows a single web page whose address arrives in the "target" intent extra, driven by
 * WebFragmentPresenter. The presenter sets cookies and resolves the address, then calls loadUrl
 * and setInProgress back on this view. The web and chrome clients report page loads, link clicks,
 * script alerts and file requests back here. A pending file chooser is parked on the presenter
 * until onActivityResult hands it the result. Page history and scroll offset survive recreation
 * through the saved bundle instead of a reload.
 */
package net.dorteno.ui.web

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.MenuItem
import android.webkit.ValueCallback
import android.webkit.WebView
import android.content.Intent
import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter
import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.alert
import net.dorteno.applyDefault
import net.dorteno.enableHomeAsUp
import net.dorteno.setSupportActionBar
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.common.FileChooser
import net.dorteno.ui.common.view
import net.dorteno.utils.PermissionUtil
import net.dorteno.web.InternalChromeClient
import net.dorteno.web.InternalWebClient
import net.dorteno.web.WebNavCallback
import net.dorteno.web.WebUiCallback

class WebViewActivity : MvpAppCompatActivity(), WebFragmentView, WebNavCallback, WebUiCallback {
    @InjectPresenter
    lateinit var presenter: WebFragmentPresenter

    private val webView: WebView by view(R.id.webView)
    private val swipeRefreshLayout: SwipeRefreshLayout by view(R.id.swipeRefreshLayout)

    private lateinit var targetUrl: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setSupportActionBar(R.id.toolbar)
        requestedOrientation = DortenoApp.graph.appSettings.orientationLock
        enableHomeAsUp()
        setTitle(R.string.loading)

        targetUrl = intent.getStringExtra("target")
        webView.settings.applyDefault(webView.context)
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorFbLight))
        webView.webViewClient = InternalWebClient(this)
        webView.webChromeClient = InternalChromeClient(this)
        // Pull-to-refresh reloads the original target, not any page the user has since navigated
        // to.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.loadUrl(targetUrl)
        }

        // On recreation the restored WebView history replaces a fresh load, and onPageLoaded
        // clears the spinner that nothing else would stop.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
            presenter.onPageLoaded()
            webView.scrollTo(0, savedInstanceState.getInt("scrollY"))
        } else {
            presenter.loadUrl(targetUrl)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode)
            supportActionBar?.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fileChooser = presenter.fileChooser
        // A result the chooser does not accept falls through to the default handling. The chooser
        // is cleared either way, so each pick is processed at most once.
        if (fileChooser == null || !fileChooser.processResult(contentResolver, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
        presenter.fileChooser = null
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saves the WebView history and scroll offset, which onCreate reads back under the same
        // "scrollY" key.
        webView.saveState(outState)
        outState?.putInt("scrollY", webView.scrollY)
    }

    override fun onPause() {
        // The WebView is paused before the activity's own onPause and resumed after super.onResume
        // below.
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onLinkClick(url: String) {
        NavigationHelper.openUrl(this, url)
    }

    override fun onPageLoaded() {
        // Replaces the loading text set in onCreate with the page's own title.
        title = webView.title
        presenter.onPageLoaded()
    }

    override fun loadUrl(target: String) = webView.loadUrl(target)

    override fun setInProgress(progress: Boolean) {
        swipeRefreshLayout.isRefreshing = progress
    }

    override fun onJsAlert(message: String) = alert(message)

    /**
     * Without storage read permission, this reports the request as not handled. Otherwise the
     * chooser stays on the presenter until onActivityResult consumes it.
     */
    override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, uploadMessage: ValueCallback<Uri>?, type: String) = if (PermissionUtil.checkStorageReadPermission(this)) {
        presenter.fileChooser = FileChooser(filePathCallback, uploadMessage)
        presenter.fileChooser?.open(this, type)
        true
    } else {
        false
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else              -> super.onOptionsItemSelected(item)
    }
}
