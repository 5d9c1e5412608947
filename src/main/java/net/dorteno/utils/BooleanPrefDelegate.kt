/*
 * Backs a Boolean property with a SharedPreferences entry, reading the stored value on every get
 * and writing it on every set; the class also forwards all SharedPreferences calls to preferences.
 */
package net.dorteno.utils

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BooleanPrefDelegate(private val preferences: SharedPreferences, private val defValue: Boolean, private val name: String?): ReadWriteProperty<Any?, Boolean>, SharedPreferences by preferences {


        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
            // The key is name when given, else the property's own name; a missing key yields
            // defValue.
            return preferences.getBoolean(name ?: property.name, defValue)
        }

        /**
         * apply() updates the in-memory value at once and writes to disk in the background.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            val editor = preferences.edit()
            editor.putBoolean(name ?: property.name, value)
            editor.apply()
        }
    }
