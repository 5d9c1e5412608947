package net.dorteno.web

import android.net.Uri
import android.webkit.ValueCallback

interface WebUiCallback {
    fun onJsAlert(message: String)
    /**
     * Each caller passes one callback: filePathCallback from onShowFileChooser, uploadMessage from
     * openFileChooser.
     */
    fun onShowFileChooser(
            filePathCallback: ValueCallback<Array<Uri>>? = null,
            uploadMessage: ValueCallback<Uri>? = null,
            type: String = "*/*"
    ): Boolean
}
