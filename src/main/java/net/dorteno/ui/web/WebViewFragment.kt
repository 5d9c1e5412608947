/*
 * Shows one web page in a WebView inside a pull-to-refresh layout, with page loads driven through
 * the injected presenter and the web clients reporting back through this fragment's callbacks. The
 * url to show travels in the "target" argument set by url(). The first load and each swipe refresh
 * both pass that url to presenter.loadUrl. On pause the WebView state and scroll offset go into
 * webViewBundle, and the next onViewCreated restores them instead of loading again. A file chooser
 * opened for a page waits on the presenter until onActivityResult hands it the result and clears
 * it.
 */
package net.dorteno.ui.web

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView

import com.arellomobile.mvp.MvpFragment
import com.arellomobile.mvp.presenter.InjectPresenter

import net.dorteno.R
import net.dorteno.alert
import net.dorteno.applyDefault
import net.dorteno.safe
import net.dorteno.smoothScrollToTop
import net.dorteno.toast
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.ScrollableFragment
import net.dorteno.ui.common.FileChooser
import net.dorteno.utils.PermissionUtil
import net.dorteno.web.InternalChromeClient
import net.dorteno.web.InternalWebClient
import net.dorteno.web.WebNavCallback
import net.dorteno.web.WebUiCallback

class WebViewFragment : MvpFragment(), WebFragmentView, WebNavCallback, WebUiCallback, ScrollableFragment {
    @InjectPresenter lateinit var presenter: WebFragmentPresenter

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var webView: WebView
    /**
     * Filled by onPause and read by onViewCreated. It is null on the first creation, so the target
     * url is loaded then; as a plain field it lasts only as long as this fragment instance.
     */
    private var webViewBundle: Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_webview, container, false).apply {
        webView = findViewById(R.id.webView)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView.settings.applyDefault(webView.context)
        webView.setBackgroundColor(ContextCompat.getColor(webView.context, R.color.colorFbLight))
        webView.webViewClient = InternalWebClient(this)
        webView.webChromeClient = InternalChromeClient(this)

        // Refresh reloads the original "target" url, not the page currently shown; with no
        // arguments nothing is loaded.
        swipeRefreshLayout.setOnRefreshListener { arguments?.let { presenter.loadUrl(it.getString("target")) } }

        // Restore the saved page state if there is one, otherwise load the target url
        webViewBundle?.let {
            setInProgress(true)
            webView.restoreState(it)
            onPageLoaded()
            // "scrollY" is missing when the page was refreshing at pause time; getInt then returns
            // 0, so the page opens at the top.
            webView.scrollTo(0, it.getInt("scrollY"))
        } ?: arguments?.let { presenter.loadUrl(it.getString("target")) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.fileChooser?.apply {
            // When processResult returns false, the result goes to the superclass.
            if (!processResult(activity.contentResolver, requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } ?: super.onActivityResult(requestCode, resultCode, data)
        // The chooser is dropped after any activity result, handled or not, so a later result
        // never reaches it.
        presenter.fileChooser = null
    }

    override fun onPause() {
        webViewBundle = safe {
            Bundle().also { webView.saveState(it)
                // While refreshing, the offset is not stored, so the restore in onViewCreated
                // scrolls to 0.
                if (!swipeRefreshLayout.isRefreshing) it.putInt("scrollY", webView.scrollY)
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Falls back to the app name when the page has no title yet, for example before the first
        // load finishes.
        activity?.title = webView.title.let { if (it.isNullOrEmpty()) getString(R.string.app_name) else it }
    }

    override fun loadUrl(target: String) = webView.loadUrl(target)
    override fun setInProgress(progress: Boolean) { swipeRefreshLayout.isRefreshing = progress }
    override fun onLinkClick(url: String) { NavigationHelper.openUrl(activity, url) }
    override fun onPageLoaded() {
        // The title is set only while resumed; otherwise onResume sets it from the page title
        // later.
        if (isResumed) activity?.title = webView.title
        presenter.onPageLoaded()
    }
    override fun onJsAlert(message: String) { activity?.alert(message) }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        try {
            // onSaveInstanceState can run before onCreateView has set the lateinit views; the
            // exception is then only printed, and no scroll offset is stored.
            if (!swipeRefreshLayout.isRefreshing) outState?.putInt("scrollY", webView.scrollY)
        } catch (e: UninitializedPropertyAccessException) { e.printStackTrace() }
    }

    override fun onShowFileChooser(
            filePathCallback: ValueCallback<Array<Uri>>?, uploadMessage: ValueCallback<Uri>?, type: String): Boolean {
        // With no activity, this falls through to return false and no chooser opens.
        activity?.let {
            return if (PermissionUtil.checkStorageReadPermission(it)) {
                FileChooser(filePathCallback, uploadMessage).apply {
                    open(this@WebViewFragment, type)
                    // Kept on the presenter so onActivityResult can pass the picked file back to
                    // it.
                    presenter.fileChooser = this
                }
                true
            } else {
                // Without storage read permission, only a toast is shown, and false reports that
                // no chooser was opened.
                it.toast(R.string.permission_required)
                false
            }
        }
        return false
    }

    override fun scrollToTop() { webView.smoothScrollToTop() }

    companion object {
        /**
         * Each fragment made here carries its url under "target", the key that onViewCreated and
         * the refresh listener read.
         */
        fun url(url: String): WebViewFragment = WebViewFragment().apply { arguments = Bundle().apply { putString("target", url) } }
    }
}
