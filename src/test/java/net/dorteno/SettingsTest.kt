/*
 * Checks the settings screens against AppSettings. Preferences written through the UI are what
 * AppSettings reads back, and the notifications sub-screen opens from the main one and survives
 * recreation. AppSettings also falls back to defaults when a stored value does not parse. Screens
 * are found through top(), because switching screens replaces the fragment in R.id.content.
 */
package net.dorteno

import android.media.RingtoneManager
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.view.ViewGroup
import net.dorteno.core.AppSettings
import net.dorteno.ui.settings.NotificationsSettingsFragment
import net.dorteno.ui.settings.SettingsActivity
import net.dorteno.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Pending transactions must run first or a just-requested screen is not in the content area
     * yet; the cast fails if the content is not a preference screen.
     */
    private fun SettingsActivity.top() =
            fragmentManager.run { executePendingTransactions(); findFragmentById(R.id.content) as PreferenceFragment }

    @Test
    fun settingsScreenOpensTheNotificationsScreenAndWritesWhatAppSettingsReads() {
        // The host's default notification sound, which a device has and Robolectric's player lacks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), ShadowMediaPlayer.MediaInfo(1000, 0))
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val activity = controller.get()
        val main = activity.top()
        assertTrue(main is SettingsFragment)
        (main.findPreference("confirm_exit") as CheckBoxPreference).isChecked = false
        assertFalse(DortenoApp.graph.appSettings.confirmExit)

        val entry = main.findPreference("notifications")
        // The click listener reports the click as handled and swaps the notifications screen in.
        assertTrue(entry.onPreferenceClickListener.onPreferenceClick(entry))
        val notifications = activity.top()
        assertTrue(notifications is NotificationsSettingsFragment)
        // A non-empty summary means the sound preference resolved the default sound set up above.
        assertTrue(notifications.findPreference("notifications_sound").summary.isNotEmpty())
        val priority = notifications.findPreference("notifications_priority") as ListPreference
        // The summary shows the entry label for the stored default value "1".
        assertEquals("Высокий", priority.summary.toString())
        // The change listener only approves the value; setting value is what stores "2", after
        // which the summary shows that entry's label and AppSettings reads it as the number 2.
        assertTrue(priority.onPreferenceChangeListener.onPreferenceChange(priority, "2"))
        priority.value = "2"
        assertEquals("Максимальный", priority.summary.toString())
        assertEquals(2, DortenoApp.graph.appSettings.notifications.priority)

        controller.recreate()                                       // turned: the screen shown stays
        val turned = controller.get()
        assertTrue(turned.top() is NotificationsSettingsFragment)
        turned.onBackPressed()
        assertTrue(turned.top() is SettingsFragment)
        // Exactly one child in the content area means the screens were replaced on the way back,
        // not stacked.
        assertEquals(1, turned.findViewById<ViewGroup>(R.id.content).childCount)
        assertFalse(turned.isFinishing)
        // Back on the main screen, with nothing left to pop, closes the activity.
        turned.onBackPressed()
        assertTrue(turned.isFinishing)
    }

    @Test
    fun appSettingsReadDefaultsAndFallBackOnUnparsableNumbers() {
        // A fresh AppSettings over empty preferences returns defaults: orientation lock -1,
        // downloads confirmed, priority 1 and no sound.
        val settings = AppSettings(RuntimeEnvironment.getApplication())
        assertEquals(-1, settings.orientationLock)
        assertTrue(settings.confirmDownloads)
        assertEquals(1, settings.notifications.priority)
        assertEquals(null, settings.notifications.sound)
        settings.orientationLock = 0
        assertEquals(0, settings.orientationLock)
        // Values are read from shared preferences on each access, so strings written behind the
        // object are seen; "sideways" and an empty string do not parse and fall back to -1 and 1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("orientation_lock", "sideways").putString("notifications_priority", "").commit()
        assertEquals(-1, settings.orientationLock)
        assertEquals(1, settings.notifications.priority)
    }
}
