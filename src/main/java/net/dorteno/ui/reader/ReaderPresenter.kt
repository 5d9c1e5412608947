package net.dorteno.ui.reader

import android.webkit.CookieManager

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import net.dorteno.DortenoApp
import net.dorteno.ui.common.FileChooser

@InjectViewState
class ReaderPresenter : MvpPresenter<ReaderView>() {

    var fileChooser: FileChooser? = null

    fun loadUrl(url: String) {
        // The spinner stays on until onPageLoaded clears it.
        viewState.setInProgress(true)

        val ds = DortenoApp.graph.dataStorage
        // Session cookies are set before loading so the page opens signed in, but only when
        // authorized.
        if (ds.isAuthorized) {
            CookieManager.getInstance().setCookie("dorteno.net", "PHPSESSID=${ds.phpsessid}")
            CookieManager.getInstance().setCookie("dorteno.net", "remme2=${ds.remme2}")
        }
        // A URL without "//dorteno.net" is treated as a path, e.g. "/readfic/1" becomes apiSchema
        // + "dorteno.net/readfic/1".
        viewState.loadUrl(if (url.contains("//dorteno.net")) url
        else DortenoApp.apiSchema + "dorteno.net" + url)
    }

    fun onPageLoaded() {
        viewState.setInProgress(false)
    }
}
