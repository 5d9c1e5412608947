/*
 * Starts activities from the given context, optionally inside a system chooser. chooser() stores a
 * title that stays set for every later openInBrowser call on the same instance, and open() checks
 * it to decide how to start the intent.
 */
package net.dorteno.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

class IntentHelper(private val context: Context) {

    private var chooser: String? = null

    /**
     * Returns this so it can be chained, e.g. IntentHelper(ctx).chooser(t).openInBrowser(url);
     * passing null turns the chooser off again.
     */
    fun chooser(title: String?): IntentHelper {
        chooser = title
        return this
    }

    fun openInBrowser(url: String) {
        try {
            open(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Wraps the intent in a system chooser only when chooser() has set a title.
     */
    private fun open(intent: Intent) {
        if (chooser == null) {
            context.startActivity(intent)
        } else {
            context.startActivity(Intent.createChooser(intent, chooser))
        }
    }
}
