/*
 * Shows the fragment for the section id passed in the "section" extra, in its own activity with a
 * toolbar whose up arrow closes it. When NavigationHelper.getFragment gives null, the activity
 * finishes before any fragment is added.
 */
package net.dorteno.ui

import android.app.Fragment
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.enableHomeAsUp
import net.dorteno.setSupportActionBar

class SecondaryActivity : AppCompatActivity() {

    private lateinit var fragment: Fragment
    private var section: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secondary)
        setSupportActionBar(R.id.toolbar)
        requestedOrientation = DortenoApp.graph.appSettings.orientationLock
        enableHomeAsUp()
        // A missing extra becomes -1. That id opens sign-in for a signed-out user, while for a
        // signed-in user it yields null and the activity finishes.
        section = intent.getIntExtra("section", -1)
        fragment = NavigationHelper.getFragment(section) ?: run { finish(); return }
        // The commit goes ahead even if the state is already saved, in which case the change may
        // not survive a restore.
        fragmentManager.beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // isInMultiWindowMode exists only from Android N, so older devices always keep the action
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode) {
            supportActionBar?.hide()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow closes this activity rather than navigating to a parent screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
