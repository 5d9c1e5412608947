/*
 * Drives the social sign-in flow: start() opens the provider's login path on the API domain, and
 * each navigation the WebView attempts is checked for session cookies that show the user is signed
 * in. Progress is shown while a page loads and hidden by onPageLoaded.
 */
package net.dorteno.ui.auth

import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import net.dorteno.BuildConfig
import net.dorteno.DortenoApp
import net.dorteno.between
import net.dorteno.core.DataStorage

@InjectViewState
class SocialLoginPresenter : MvpPresenter<SocialLoginView>() {

    private val schema = if (BuildConfig.API_HTTPS) "https" else "http"
    /**
     * Counts finished page loads; while it is zero, start() still has to open the login page.
     */
    private var stage = 0
    var type = -1


    fun start() {
        // Only the very first start navigates to the provider's login page
        if (stage == 0) {
            val url = when (type) {
                SocialLoginActivity.SOC_VK -> "$schema://${BuildConfig.API_DOMAIN}/soclogin/vk"
                SocialLoginActivity.SOC_FB -> "$schema://${BuildConfig.API_DOMAIN}/soclogin/fb"
                else -> {
                    viewState.onLoginFailed()
                    return
                }
            }
            viewState.loadUrl(url)
        }
        viewState.setInProgress(true)
    }

    fun onPageLoaded() {
        stage++
        viewState.setInProgress(false)
    }

    fun shouldOverrideUrlLoading(view: WebView, url: String) {
        Log.d("SOC", url.substringBefore('?').substringBefore('#'))
        // The appended ';' ends the last cookie pair as well, so each value is read between its
        // name and the next ';'. For example, "PHPSESSID=a1; remme2=b2;" gives "a1" and "b2".
        val cookie: String = CookieManager.getInstance().getCookie(BuildConfig.API_DOMAIN) + ";"
        val dataStorage: DataStorage = DortenoApp.graph.dataStorage

        dataStorage.phpsessid = cookie.between("PHPSESSID=", ";")
        dataStorage.remme2 = cookie.between("remme2=", ";")

        when {
            dataStorage.isAuthorized() -> viewState.onLoginSuccess()
            else -> {
                view.loadUrl(url)
                viewState.setInProgress(true)
            }
        }
    }
}
