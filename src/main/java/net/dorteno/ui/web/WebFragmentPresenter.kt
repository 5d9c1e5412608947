package net.dorteno.ui.web

import android.webkit.CookieManager
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import net.dorteno.BuildConfig
import net.dorteno.DortenoApp
import net.dorteno.ui.common.FileChooser

@InjectViewState
class WebFragmentPresenter : MvpPresenter<WebFragmentView>() {
    var fileChooser: FileChooser? = null

    /**
     * A url without "//" and the site domain is treated as a path, so "/readfic/1" becomes apiSchema +
     * API_DOMAIN + "/readfic/1".
     */
    fun loadUrl(url: String) {
        // Progress stays on until onPageLoaded clears it.
        viewState.setInProgress(true)
        val dataStorage = DortenoApp.graph.dataStorage
        // When authorized, the stored session goes into the WebView cookie store before loading.
        // Otherwise no cookies are set.
        if (dataStorage.isAuthorized()) {
            CookieManager.getInstance().setCookie(BuildConfig.API_DOMAIN, "PHPSESSID=${dataStorage.phpsessid}")
            CookieManager.getInstance().setCookie(BuildConfig.API_DOMAIN, "remme2=${dataStorage.remme2}")
        }
        // Relative paths are resolved against the site
        viewState.loadUrl(if (!url.contains("//${BuildConfig.API_DOMAIN}"))
            "${DortenoApp.apiSchema}${BuildConfig.API_DOMAIN}$url" else url)
    }

    fun onPageLoaded() {
        viewState.setInProgress(false)
    }
}
