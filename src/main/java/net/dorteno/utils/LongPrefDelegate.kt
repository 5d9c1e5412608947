/*
 * Backs a Long property with a SharedPreferences entry, read on each get and written with apply()
 * on each set; SharedPreferences calls on the delegate go to preferences.
 */
package net.dorteno.utils

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LongPrefDelegate(private val preferences: SharedPreferences, private val defValue: Long, private val name: String?): ReadWriteProperty<Any?, Long>, SharedPreferences by preferences {


        override fun getValue(thisRef: Any?, property: KProperty<*>): Long {
            // The key falls back to the property name when name is null; a key not yet stored
            // returns defValue.
            return preferences.getLong(name ?: property.name, defValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
            val editor = preferences.edit()
            editor.putLong(name ?: property.name, value)
            editor.apply()
        }
    }
