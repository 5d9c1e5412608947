/*
 * Adapts WebView's chrome events to a WebUiCallback. JavaScript alerts are passed on as plain
 * messages. Every file chooser request, new or legacy, is reduced to one callback plus one MIME
 * type before it goes to onShowFileChooser.
 */
package net.dorteno.web

import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import net.dorteno.ifBlank
import net.dorteno.ui.common.FileChooser.Companion.TYPE_ANY

class InternalChromeClient(private val callback: WebUiCallback) : WebChromeClient() {

    /**
     * The alert is confirmed at once so the page script resumes, and returning true stops WebView
     * from showing its own dialog.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        message?.let(callback::onJsAlert)
        result?.confirm()

        return true
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        val acceptType = when {
            SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> fileChooserParams?.acceptTypes
            else -> null
        }?.firstOrNull()?.ifBlank(TYPE_ANY) ?: TYPE_ANY

        return callback.onShowFileChooser(filePathCallback = filePathCallback, type = acceptType)
    }

    // File chooser entry points used by older WebView versions
    fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
        callback.onShowFileChooser(uploadMessage = uploadMsg)
    }

    /**
     * WebView calls these by name. The casted callback is passed on as uploadMessage, or as null
     * when it is not a ValueCallback.
     */
    @Suppress("UNCHECKED_CAST")
    fun openFileChooser(uploadMsg: ValueCallback<*>?, acceptType: String?) {
        callback.onShowFileChooser(uploadMessage = uploadMsg as? ValueCallback<Uri>, type = acceptType?.ifBlank(TYPE_ANY) ?: TYPE_ANY)
    }

    /**
     * The capture hint is not passed on.
     */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        callback.onShowFileChooser(uploadMessage = uploadMsg, type = acceptType?.ifBlank(TYPE_ANY) ?: TYPE_ANY)
    }

}
