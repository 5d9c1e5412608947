/*
 * Backs a String property with a SharedPreferences entry whose key is the given name or, when that
 * is null, the property's name. Reads fall back to the default, and writes are committed
 * asynchronously through apply. The class also exposes the SharedPreferences interface by
 * forwarding to the wrapped instance.
 */
package net.dorteno.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringPrefDelegate(private val preferences: SharedPreferences, private val defValue: String, private val name: String?) : ReadWriteProperty<Any?, String>, SharedPreferences by preferences {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String = preferences.getString(name ?: property.name, defValue)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        val editor = preferences.edit()
        editor.putString(name ?: property.name, value)
        editor.apply()
    }
}
