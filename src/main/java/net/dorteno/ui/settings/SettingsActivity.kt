/*
 * Hosts the settings screens in one content container. The root settings fragment is added on
 * first creation, and a notifications screen is pushed onto the back stack when a preference keyed
 * "notifications" is clicked. The fragment field holds the screen created most recently. Back pops
 * pushed screens before leaving, while the toolbar home button finishes the activity at once.
 * Orientation follows the app's lock setting, and the action bar is hidden in multi-window mode.
 */
package net.dorteno.ui.settings

import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.setSupportActionBar
import net.dorteno.enableHomeAsUp

class SettingsActivity : AppCompatActivity(), Preference.OnPreferenceClickListener {
    private lateinit var fragment: PreferenceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar()
        requestedOrientation = DortenoApp.graph.appSettings.orientationLock
        enableHomeAsUp()

        fragment = SettingsFragment()
        // commitAllowingStateLoss does not throw when the state is already saved, but such a
        // transaction can be lost on restore. After recreation the restored screens stay.
        if (savedInstanceState == null) fragmentManager.beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // isInMultiWindowMode exists only from API 24, so the version check must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode)
            supportActionBar?.hide()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else              -> super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Each press pops one pushed screen. After opening notifications the count is 1, so the
        // first press returns to the root settings and the second leaves the activity.
        if (fragmentManager.backStackEntryCount != 0) {
            fragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPreferenceClick(preference: Preference?) = when (preference?.key) {
        "notifications" -> {
            fragment = NotificationsSettingsFragment()
            fragmentManager.beginTransaction()
                    .replace(R.id.content, fragment)
                    .addToBackStack("meow")
                    .commitAllowingStateLoss()
            true
        }
        else            -> false
    }

    companion object {
        const val REQUEST_CODE = 1181
    }
}
