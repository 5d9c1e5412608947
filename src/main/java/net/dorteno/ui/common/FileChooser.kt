/*
 * Opens a system chooser for openable content and delivers the picked Uri to WebView-style value
 * callbacks, in array form, single-Uri form, or both. A caller starts it with an open overload,
 * then passes onActivityResult data to processResult, which ignores other request codes. The
 * picked Uri goes through tryContentToFile before delivery. A cancel or unresolved result sends an
 * empty array and null instead.
 */
package net.dorteno.ui.common

import android.app.Activity
import android.app.Fragment
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import net.dorteno.R
import net.dorteno.tryContentToFile

class FileChooser(
    private val callback: ValueCallback<Array<Uri>>? = null,
    private val callbackLegacy: ValueCallback<Uri>? = null
) {

    /**
     * One Intent is reused, so each open call overwrites its MIME type.
     */
    private val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
    }

    fun open(activity: Activity, type: String = TYPE_ANY) {
        intent.type = type
        activity.startActivityForResult(
            Intent.createChooser(intent, activity.getString(R.string.pick_file)), REQUEST_FILE
        )
    }

    fun open(fragment: Fragment, type: String = TYPE_ANY) {
        intent.type = type
        fragment.startActivityForResult(
            Intent.createChooser(intent, fragment.getString(R.string.pick_file)), REQUEST_FILE
        )
    }

    fun processResult(
        contentResolver: ContentResolver,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ): Boolean {
        // Returning false lets the caller handle request codes that are not this chooser's.
        if (requestCode != REQUEST_FILE) return false
        try {
            if (resultCode == Activity.RESULT_OK) {
                val uri = intent?.data?.tryContentToFile(contentResolver)
                if (uri != null) {
                    callback?.onReceiveValue(arrayOf(uri))
                    callbackLegacy?.onReceiveValue(uri)
                } else {
                    // An empty array and null tell the callbacks that no file was chosen.
                    callback?.onReceiveValue(arrayOf())
                    callbackLegacy?.onReceiveValue(null)
                }
            } else {
                callback?.onReceiveValue(arrayOf())
                callbackLegacy?.onReceiveValue(null)
            }
            // True tells the caller that this result was consumed.
            return true
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached only when delivery threw. The error is printed and the result is reported as not
        // handled.
        return false
    }

    companion object {
        val TYPE_ANY = "*/*"
        val TYPE_IMAGE = "image/*"
        /**
         * Request code matched in processResult. It has to differ from other request codes the
         * host activity uses.
         */
        private const val REQUEST_FILE = 1829
    }
}
