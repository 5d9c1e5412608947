/*
 * Inflates the main preference screen, routes clicks on its notifications entry to the host
 * activity, and resets the activity title whenever the fragment resumes.
 */
package net.dorteno.ui.settings

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import net.dorteno.R

/**
 * The main settings list. A click on the "notifications" entry goes to the hosting activity when it
 * listens for preference clicks (SettingsActivity opens the notifications screen).
 */
class SettingsFragment : PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_main)
        // If the activity lacks the listener interface, as? yields null and the entry has no click
        // handler.
        findPreference("notifications").onPreferenceClickListener = activity as? Preference.OnPreferenceClickListener
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation.
        activity?.setTitle(R.string.app_settings)
    }
}
