/*
 * Turns a URL into a WebView load, adding session cookies when the user is signed in, and drives
 * the spinner: on at loadUrl, off at onPageLoaded.
 */
package net.dorteno.ui.reader

import android.webkit.CookieManager

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import net.dorteno.BuildConfig
import net.dorteno.DortenoApp
import net.dorteno.ui.common.FileChooser

@InjectViewState
class ReaderPresenter : MvpPresenter<ReaderView>() {

    /**
     * Set while a file chooser is open, and cleared by the fragment after onActivityResult.
     */
    var fileChooser: FileChooser? = null

    fun loadUrl(url: String) {
        viewState.setInProgress(true)

        val dataStorage = DortenoApp.graph.dataStorage
        if (dataStorage.isAuthorized()) {
            // The cookies are set before the load so that the request to API_DOMAIN carries the
            // session.
            CookieManager.getInstance().setCookie(BuildConfig.API_DOMAIN, "PHPSESSID=${dataStorage.phpsessid}")
            CookieManager.getInstance().setCookie(BuildConfig.API_DOMAIN, "remme2=${dataStorage.remme2}")
        }
        // A URL without "//" and the site domain is treated as a path, e.g. "/readfic/1" becomes
        // apiSchema + API_DOMAIN + "/readfic/1".
        viewState.loadUrl(if (url.contains("//${BuildConfig.API_DOMAIN}")) url
        else DortenoApp.apiSchema + BuildConfig.API_DOMAIN + url)
    }

    fun onPageLoaded() {
        viewState.setInProgress(false)
    }
}
