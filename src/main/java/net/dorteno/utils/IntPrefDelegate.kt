/*
 * Backs an Int property with a SharedPreferences entry, read on each get and written with apply()
 * on each set; SharedPreferences calls on the delegate go to preferences.
 */
package net.dorteno.utils

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntPrefDelegate(private val preferences: SharedPreferences, private val defValue: Int, private val name: String?): ReadWriteProperty<Any?, Int>, SharedPreferences by preferences {


        override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
            // Uses name as the key if set, otherwise the property name; an absent key returns
            // defValue.
            return preferences.getInt(name ?: property.name, defValue)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
            val editor = preferences.edit()
            editor.putInt(name ?: property.name, value)
            editor.apply()
        }
    }
