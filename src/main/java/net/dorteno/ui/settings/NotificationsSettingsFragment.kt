/*
 * Loads the notification preferences from an XML resource and sets the host activity's title on
 * each resume. Once the activity exists, it binds the summaries for the sound and priority entries
 * through PreferencesUtils.
 */
package net.dorteno.ui.settings

import android.os.Bundle
import android.preference.PreferenceFragment
import net.dorteno.R
import net.dorteno.utils.PreferencesUtils

class NotificationsSettingsFragment : PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_notifications)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.notifications)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // findPreference searches the hierarchy that onCreate loaded, so these keys must exist in
        // pref_notifications.
        PreferencesUtils.bindPreferenceSummary(findPreference("notifications_sound"))
        PreferencesUtils.bindPreferenceSummary(findPreference("notifications_priority"))
    }
}
