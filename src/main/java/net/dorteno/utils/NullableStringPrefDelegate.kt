/*
 * Backs a nullable String property with a SharedPreferences entry, read on each get and written
 * with apply() on each set; SharedPreferences calls on the delegate go to preferences.
 */
package net.dorteno.utils

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NullableStringPrefDelegate(private val preferences: SharedPreferences, private val defValue: String?, private val name: String?): ReadWriteProperty<Any?, String?>, SharedPreferences by preferences {


        override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
            return preferences.getString(name ?: property.name, defValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            val editor = preferences.edit()
            // Putting null removes the key, so a later get returns defValue, not null, whenever
            // defValue is non-null.
            editor.putString(name ?: property.name, value)
            editor.apply()
        }
    }
