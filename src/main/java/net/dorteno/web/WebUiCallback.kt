package net.dorteno.web

import android.net.Uri
import android.webkit.ValueCallback

interface WebUiCallback {
    fun onJsAlert(message: String)
    /**
     * Each caller passes one callback: callback23 from onShowFileChooser, callback16 from
     * openFileChooser.
     */
    fun onShowFileChooser(
            callback23: ValueCallback<Array<Uri>>? = null,
            callback16: ValueCallback<Uri>? = null,
            type: String = "*/*"
    ): Boolean
}
