/*
 * Exposes the app's user preferences from the default shared preferences as typed properties, with
 * notification options grouped in a nested object. init loads the defaults of both preference
 * screens and writes a marker that isInitialized checks. Integer settings are saved as strings and
 * parsed on each read, falling back to a fixed default.
 */
package net.dorteno.core

import android.content.Context
import android.preference.PreferenceManager
import net.dorteno.R
import net.dorteno.utils.boolPref
import net.dorteno.utils.nullableStringPref
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AppSettings(context: Context) {
    private val prefs =
            PreferenceManager.getDefaultSharedPreferences(context)

    companion object {
        // Call at startup; isInitialized tells whether this has already run.
        fun init(context: Context) {
            // The XML defaults are applied once and do not overwrite values the user has already
            // saved. The first call marks defaults as set, so the second must read again.
            PreferenceManager.setDefaultValues(context, R.xml.pref_main, false)
            PreferenceManager.setDefaultValues(context, R.xml.pref_notifications, true)
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("_initialized", true)
                    .apply()
        }

        fun isInitialized(context: Context): Boolean =
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getBoolean("_initialized", false)
    }

    /**
     * Parsed on each read: a stored "2" gives 2, while a missing or non-numeric value gives -1.
     */
    var orientationLock by object : ReadWriteProperty<Any?, Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs
                .getString("orientation_lock", "-1")
                .toIntOrNull()
                ?: -1

        // Written back as a string so the stored format matches what the getter parses.
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) =
                prefs
                        .edit()
                        .putString("orientation_lock", value.toString())
                        .apply()
    }

    var confirmDownloads by boolPref(prefs, true, "confirm_downloads")
    var confirmExit by boolPref(prefs, true, "confirm_exit")

    val notifications: NotificationsPrefs = NotificationsPrefs()

    /**
     * An inner class, so its delegates read and write the outer prefs instance.
     */
    inner class NotificationsPrefs {
        var show by boolPref(prefs, true, "notifications_show")
        var sound by nullableStringPref(prefs, null, "notifications_sound")
        var vibrate by boolPref(prefs, false, "notifications_vibrate")
        var light by boolPref(prefs, true, "notifications_light")
        var bundled by boolPref(prefs, false, "notifications_bundled")

        // Same string-backed scheme as orientationLock, with 1 as the fallback for a missing or
        // non-numeric value.
        var priority by object : ReadWriteProperty<Any?, Int> {
            override fun getValue(thisRef: Any?, property: KProperty<*>) =
                    prefs
                            .getString("notifications_priority", "1")
                            .toIntOrNull()
                            ?: 1

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) =
                    prefs
                            .edit()
                            .putString("notifications_priority", value.toString())
                            .apply()
        }
    }
}
