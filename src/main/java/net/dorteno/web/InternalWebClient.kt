/*
 * Keeps browsing inside the app only for the site's own host. Every link click is intercepted:
 * same-host URLs go to WebNavCallback.onLinkClick and all others open in an external browser.
 * Finished pages are reported to the callback, and load errors replace the view's content with a
 * bundled error page.
 */
package net.dorteno.web

import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import net.dorteno.BuildConfig
import net.dorteno.R
import net.dorteno.getRawString
import net.dorteno.utils.IntentHelper

class InternalWebClient(private val callback: WebNavCallback) : WebViewClient() {

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        onUrlNavigate(view, request!!.url.toString())
        // Returning true cancels WebView's own load, so any in-app load is left to onLinkClick.
        return true
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        url?.let { onUrlNavigate(view, it) }
        return true
    }

    private fun onUrlNavigate(view: WebView, url: String) {
        // Only URLs whose host is the site domain stay in the app.
        if (Uri.parse(url).authority == BuildConfig.API_DOMAIN) {
            // Authority includes any port, so host:8080 matches only if API_DOMAIN carries the
            // same port.
            callback.onLinkClick(url)
        } else {
            IntentHelper(view.context).openInBrowser(url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        callback.onPageLoaded()
    }

    /**
     * A null request counts as main frame, because null != false.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        // -1 stands in for a missing error. A failed image or frame leaves the page as it is.
        if (request?.isForMainFrame != false) onError(view, error?.errorCode ?: -1)
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        onError(view, errorCode)
    }

    private fun onError(view: WebView, errorCode: Int) {
        // Stopping first halts the failing load before the error page is loaded in its place.
        view.stopLoading()

        val resources = view.context.resources
        @Suppress("DEPRECATION")
        view.loadData(resources.getRawString(R.raw.page_error), "text/html", "utf-8")
    }

}
