/*
 * Keeps a preference's summary in step with its value. Binding sets the first summary and installs
 * a listener that rewrites the summary on each accepted change. An optional outer listener is
 * asked first and can veto the change. Ringtone summaries show the tone's title, the no_sound
 * string for an empty URI, or the default tone of the preference's type when nothing is stored.
 */
package net.dorteno.utils

import android.media.RingtoneManager
import android.net.Uri
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.RingtonePreference
import net.dorteno.R

object PreferencesUtils {
    fun bindPreferenceSummary(preference: Preference, onChangeListener: Preference.OnPreferenceChangeListener? = null) {
        with(PreferenceBinder(onChangeListener)) {
            bind(preference)
        }
    }

    private class PreferenceBinder(val onChangeListener: Preference.OnPreferenceChangeListener? = null) : Preference.OnPreferenceChangeListener {
        fun bind(preference: Preference) {
            // This replaces any listener already set on the preference; the outer listener passed
            // in is still called first from onPreferenceChange.
            preference.onPreferenceChangeListener = this
            // A ListPreference whose value is not among its entries gets a null summary:
            // findIndexOfValue returns -1 and getOrNull maps that to null. For other types, a
            // missing stored string returns early and leaves the summary unchanged.
            preference.summary = when (preference) {
                is EditTextPreference -> preference.text
                is ListPreference -> preference.entries.getOrNull(preference.findIndexOfValue(preference.value))
                is RingtonePreference -> {
                    val uriString = preference.sharedPreferences.getString(preference.key, null)
                    // An empty URI string means silence was chosen. A null one means nothing is
                    // stored yet, and it falls through to the default URI for the ringtone type.
                    if (uriString?.isEmpty() == true) {
                        preference.context.getString(R.string.no_sound)
                    } else {
                        RingtoneManager.getRingtone(preference.context, (if (uriString == null) null else Uri.parse(uriString))
                                ?: RingtoneManager.getDefaultUri(preference.ringtoneType)).getTitle(preference.context)
                    }
                }
                else -> preference.sharedPreferences.getString(preference.key, null) ?: return
            }
        }

        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
            // Only an explicit false vetoes. A null listener or a true result lets the change
            // through and updates the summary.
            if (onChangeListener?.onPreferenceChange(preference, newValue) == false)
                return false

            preference.summary = when (preference) {
                is ListPreference -> {
                    val entries = preference.entries
                    // A value that is not a String is still accepted but leaves the old summary in
                    // place.
                    val newValueStringValue = newValue as? String ?: return true
                    entries[preference.findIndexOfValue(newValueStringValue)]
                }
                is RingtonePreference -> {
                    val uriString = newValue as? String
                    if (uriString?.isEmpty() == true) {
                        preference.context.getString(R.string.no_sound)
                    } else {
                        RingtoneManager.getRingtone(preference.context, (if (uriString == null) null else Uri.parse(uriString))
                                ?: RingtoneManager.getDefaultUri(preference.ringtoneType)).getTitle(preference.context)
                    }
                }
                else -> newValue?.toString() ?: return true
            }

            // Returning true lets the preference store newValue.
            return true
        }
    }
}
