/*
 * Looks up the launcher activity of the app's own package, then broadcasts the count together with
 * that package and class name so the receiver knows which icon to badge.
 */
package net.dorteno.utils

import android.content.Context
import android.content.Intent

/**
 * Sets the unread count on the app's launcher icon through the badge broadcast that launchers
 * listen for. 0 clears the badge.
 */
class OemBadgeHelper(private val context: Context) {

    fun applyCount(count: Int) {
        // When the package has no launcher activity this is null, and the method returns without
        // broadcasting.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", launcher.packageName)
                .putExtra("badge_count_class_name", launcher.className))
    }

    companion object {
        const val ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE"
    }
}
