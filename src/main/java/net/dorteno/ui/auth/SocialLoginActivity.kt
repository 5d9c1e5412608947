/*
 * Hosts a social-network sign-in inside a WebView and reports the outcome to its caller through
 * the activity result. The caller's integer "type" extra is passed to the presenter before
 * start(), and the presenter uses it to pick the login page. The WebView client sends every
 * navigation and every finished page back to the presenter. The presenter controls the screen only
 * through the SocialLoginView methods: showing or hiding the progress overlay, loading a URL, or
 * finishing with a result.
 */
package net.dorteno.ui.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter

import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.enableHomeAsUp
import net.dorteno.setSupportActionBar
import net.dorteno.ui.common.fadeIn
import net.dorteno.ui.common.fadeOut
import net.dorteno.ui.common.view

class SocialLoginActivity : MvpAppCompatActivity(), SocialLoginView {

    companion object {
        /**
         * Values for the "type" extra; the presenter maps each one to a login path.
         */
        const val SOC_VK = 0
        const val SOC_FB = 1
    }

    private val webView: WebView by view(R.id.webView)
    private val progressFrame: FrameLayout by view(R.id.frame_progress)
    /**
     * Moxy injects this during super.onCreate, so it must not be used before that call.
     */
    @InjectPresenter lateinit var presenter: SocialLoginPresenter

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = DortenoApp.graph.appSettings.orientationLock
        setContentView(R.layout.activity_social)
        setSupportActionBar(R.id.toolbar)
        enableHomeAsUp()
        setTitle(R.string.sign_in)

        // A missing extra gives -1, which the presenter's start() treats as a failed login.
        presenter.type = intent.getIntExtra("type", -1)

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = SocialWebClient()

        presenter.start()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun setInProgress(progress: Boolean) {
        if (progress)
            progressFrame.fadeIn()
        else
            progressFrame.fadeOut()
    }

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onLoginSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onLoginFailed() {
        // RESULT_FIRST_USER marks a failure, so it differs from RESULT_CANCELED, which the caller
        // gets when the user leaves through the home button.
        setResult(Activity.RESULT_FIRST_USER)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private inner class SocialWebClient : WebViewClient() {

        /**
         * Returning true stops the WebView from loading the URL itself; the presenter then either
         * completes the login or loads the URL explicitly.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            presenter.shouldOverrideUrlLoading(webView, url)
            return true
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            presenter.shouldOverrideUrlLoading(webView, request.url.toString())
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Each finished page hides the progress overlay and advances the presenter's stage
            // counter.
            presenter.onPageLoaded()
        }
    }
}
