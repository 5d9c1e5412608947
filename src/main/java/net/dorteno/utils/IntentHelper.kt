package net.dorteno.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

class IntentHelper(private val context: Context) {

    private var choicer: String? = null

    fun choicer(title: String?): IntentHelper {
        choicer = title
        return this
    }

    /**
     * Failures, such as no app able to open the URL, are shown as a short toast instead of being
     * thrown.
     */
    fun openInBrowser(url: String) {
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            open(i)
        } catch (e: Exception) {
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Wraps the intent in a system chooser only when choicer() has set a title.
     */
    private fun open(intent: Intent) {
        if (choicer == null) {
            context.startActivity(intent)
        } else {
            context.startActivity(Intent.createChooser(intent, choicer))
        }
    }
}
