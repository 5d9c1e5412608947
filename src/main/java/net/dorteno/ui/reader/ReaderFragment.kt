/*
 * Shows a fic in a WebView and passes page events to ReaderPresenter, which sends URL loads and
 * the spinner state back through the ReaderView calls. The "target" argument holds the URL to load
 * on first creation and on swipe-to-refresh, and onLinkClick updates it. Reading position is kept
 * in two places: the saved instance state under "scrollY", and historyStore keyed by fic id, which
 * is written on pause and read after each page load. A file chooser opened from the page is stored
 * on the presenter until onActivityResult consumes it.
 */
package net.dorteno.ui.reader

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView

import com.arellomobile.mvp.MvpFragment
import com.arellomobile.mvp.presenter.InjectPresenter

import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.alert
import net.dorteno.applyDefault
import net.dorteno.between
import net.dorteno.smoothScrollToTop
import net.dorteno.ui.NavigationHelper
import net.dorteno.ui.ScrollableFragment
import net.dorteno.ui.common.FileChooser
import net.dorteno.utils.PermissionUtil
import net.dorteno.web.InternalChromeClient
import net.dorteno.web.InternalWebClient
import net.dorteno.web.WebNavCallback
import net.dorteno.web.WebUiCallback

class ReaderFragment : MvpFragment(), ReaderView, WebNavCallback, WebUiCallback, ScrollableFragment {
    @InjectPresenter
    lateinit var presenter: ReaderPresenter
    private lateinit var webView: WebView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * The fic id comes from the current URL. It is the text between "fic/" and the next "/". When
     * between gives null, it is everything after "fic/", or empty when "fic/" is absent. An empty
     * id skips history reads and writes.
     */
    private val ficId: String
        get() {
            val url = webView.url.toString()
            return url.between("fic/", "/")
                    ?: url.substringAfter("fic/", "")
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        webView = view.findViewById(R.id.webView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        return view
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView.settings.applyDefault(webView.context)
        webView.setBackgroundColor(ContextCompat.getColor(webView.context, R.color.colorFbLight))
        webView.webViewClient = InternalWebClient(this)
        webView.webChromeClient = InternalChromeClient(this)

        // Refresh reloads the argument URL, not the page the WebView currently shows.
        swipeRefreshLayout.setOnRefreshListener {
            arguments?.getString("target")?.let { presenter.loadUrl(it) }
        }
    }

    /**
     * When the chooser claims the result, the let block returns early and super is skipped.
     * Otherwise, or when there is no chooser, super gets the result. The chooser is cleared in
     * every case, so each chooser handles one result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.fileChooser?.let {
            if (it.processResult(activity!!.contentResolver, requestCode, resultCode, data))
                return@let
            super.onActivityResult(requestCode, resultCode, data)
        } ?: super.onActivityResult(requestCode, resultCode, data)
        presenter.fileChooser = null
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
        // Stores the scroll offset under the fic id so that onPageLoaded can restore it.
        ficId.takeIf { it.isNotEmpty() }?.let {
            DortenoApp.graph.historyStore[it] = webView.scrollY
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        activity?.let {
            it.title = webView.title?.takeIf { it.isNotEmpty() }
                    ?: getString(R.string.app_name)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation the WebView restores its own history, so no load is issued. Here
        // onPageLoaded only turns the spinner off, and then the saved offset is applied.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
            presenter.onPageLoaded()
            webView.scrollTo(0, savedInstanceState.getInt("scrollY"))
        } else {
            arguments?.getString("target")?.let { presenter.loadUrl(it) }
        }
    }

    override fun loadUrl(target: String) {
        webView.loadUrl(target)
    }

    override fun setInProgress(progress: Boolean) {
        swipeRefreshLayout.isRefreshing = progress
    }

    override fun onLinkClick(url: String) {
        // Fic pages stay in this WebView and become the refresh target. Other links leave the
        // reader.
        if (url.contains("/readfic/")) {
            presenter.loadUrl(url)
            arguments?.putString("target", url)
        } else {
            NavigationHelper.openUrl(activity!!, url)
        }
    }

    override fun onPageLoaded() {
        activity?.title = webView.title
        presenter.onPageLoaded()

        // Restore the reading position saved for this fic
        ficId.takeIf { it.isNotEmpty() }?.let {
            val lastHeight = DortenoApp.graph.historyStore[it]
            webView.scrollTo(0, lastHeight)
            Log.d("R", "Restored $lastHeight")
        }
    }

    override fun onJsAlert(message: String) {
        activity?.alert(message)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
        outState?.putInt("scrollY", webView.scrollY)
    }

    /**
     * Returns true only when an activity exists and storage read permission is granted. The
     * chooser is kept on the presenter so that onActivityResult can hand it the picked files.
     */
    override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?,
                                   uploadMessage: ValueCallback<Uri>?, type: String): Boolean {
        return activity?.takeIf { PermissionUtil.checkStorageReadPermission(it) }?.let {
            val fileChooser = FileChooser(filePathCallback, uploadMessage)
            fileChooser.open(this, type)
            presenter.fileChooser = fileChooser
            true
        } ?: false
    }

    override fun scrollToTop() { webView.smoothScrollToTop() }

    companion object {
        fun url(url: String): ReaderFragment {
            val fragment = ReaderFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString("target", url)
            return fragment
        }
    }
}
