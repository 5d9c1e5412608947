/*
 * Turns an EventNotification into what is needed to display it, keyed on its type string. Each
 * companion lookup is a when over the same type strings, and from() combines the section, text,
 * icon and PendingIntent lookups into one instance. Unknown types get the generic notifications
 * plural, the ic_notify icon and section 0.
 */
package net.dorteno.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes

import net.dorteno.R
import net.dorteno.core.models.EventNotification
import net.dorteno.ui.MainActivity

/**
 * Holds what one notification shows: section is a navigation item id, or 0 when the type has none,
 * and icon is a drawable id.
 */
data class NotificationInfo(@IdRes val section:Int, val text:String, @DrawableRes val icon:Int, val pendingIntent: PendingIntent) {

    companion object {
        /**
         * Each branch passes count twice, once to pick the plural form and once as the format
         * argument, so type "pm" with count 3 gives the new_messages form for three filled with 3.
         */
        fun textFor(what: EventNotification, resources: Resources): String = when (what.type) {
            "typo" -> resources.getQuantityString(R.plurals.new_typos, what.count, what.count)
            "pm" -> resources.getQuantityString(R.plurals.new_messages, what.count, what.count)
            "comment" -> resources.getQuantityString(R.plurals.new_comment, what.count, what.count)
            "text_update_participated" -> resources.getQuantityString(R.plurals.new_text_update_participated, what.count, what.count)
            "request_fanfic_mine" -> resources.getQuantityString(R.plurals.new_request_fanfic_mine, what.count, what.count)
            "request_fanfic" -> resources.getQuantityString(R.plurals.new_request_fanfic, what.count, what.count)
            "festival_comment" -> resources.getQuantityString(R.plurals.new_festival_comment, what.count, what.count)
            "support" -> resources.getQuantityString(R.plurals.new_support, what.count, what.count)
            "favourite" -> resources.getQuantityString(R.plurals.new_favourites, what.count, what.count)
            "collection" -> resources.getQuantityString(R.plurals.new_collection, what.count, what.count)
            "follow" -> resources.getQuantityString(R.plurals.new_follow, what.count, what.count)
            "system" -> resources.getQuantityString(R.plurals.new_system, what.count, what.count)
            "present" -> resources.getQuantityString(R.plurals.new_present, what.count, what.count)
            "text_update_mine" -> resources.getQuantityString(R.plurals.new_text_update_mine, what.count, what.count)
            "role" -> resources.getQuantityString(R.plurals.new_role, what.count, what.count)
            "collection_fanfic" -> resources.getQuantityString(R.plurals.new_collection_fanfic, what.count, what.count)
            else -> resources.getQuantityString(R.plurals.notifications, what.count, what.count)
        }

        @DrawableRes
        fun iconFor(what: EventNotification): Int = when (what.type) {
            "typo" -> R.drawable.ic_spell_check
            "pm" -> R.drawable.ic_envelop3
            "comment" -> R.drawable.ic_bubble4
            "text_update_participated", "text_update_mine" -> R.drawable.ic_notify
            "request_fanfic" -> R.drawable.ic_lamp8
            "request_fanfic_mine" -> R.drawable.ic_lamp7
            "festival_comment" -> R.drawable.ic_bubble_smiley
            "support" -> R.drawable.ic_headset
            "favourite" -> R.drawable.ic_star_empty
            "collection" -> R.drawable.ic_stack2
            "follow" -> R.drawable.ic_bubbles6
            "system" -> R.drawable.ic_warning2
            "present" -> R.drawable.ic_gift
            "role" -> R.drawable.ic_notify
            else -> R.drawable.ic_notify
        }

        /**
         * Returns a site-relative path; only five types have their own, and all others, such as
         * typo or favourite, map to "/".
         */
        fun urlFor(what: EventNotification): String = when (what.type) {
            "text_update_mine" -> "/home/versions/mine"
            "pm" -> "/home/messaging"
            "comment" -> "/home/comments"
            "text_update_participated" -> "/home/versions/participated"
            "role" -> "/home/requests_to_share"
            else -> "/"
        }

        @IdRes
        fun sectionFor(what: EventNotification): Int = when (what.type) {
            "pm" -> R.id.nav_messaging
            "typo" -> R.id.nav_typos
            "comment" -> R.id.nav_comments
            "request_fanfic" -> R.id.nav_liked_requests
            "request_fanfic_mine" -> R.id.nav_my_requests_fanfics
            "festival_comment" -> R.id.nav_my_festivals
            "support" -> R.id.nav_my_support
            "favourite" -> R.id.nav_favourites
            "collection", "collection_fanfic" -> R.id.nav_collections
            "follow" -> R.id.nav_fallows
            "system" -> R.id.nav_sysmessages
            "present" -> R.id.nav_gifts
            else -> 0
        }

        /**
         * The section id is also the request code, so types sharing a section, and all types
         * mapped to 0, share one PendingIntent; with flags 0 an existing match is returned
         * unchanged, which still carries the right extra because the extra equals the request
         * code.
         */
        fun pendingIntentFor(context: Context, what: EventNotification): PendingIntent {
            val section = sectionFor(what)
            val intentOpen = Intent(context, MainActivity::class.java)
            intentOpen.putExtra("section", section)
            return PendingIntent.getActivity(context, section, intentOpen, 0)
        }

        /**
         * Text comes from context.resources, so the strings follow that context's configuration.
         */
        fun from(context: Context, what: EventNotification) = NotificationInfo(sectionFor(what), textFor(what, context.resources), iconFor(what), pendingIntentFor(context, what))
    }
}
