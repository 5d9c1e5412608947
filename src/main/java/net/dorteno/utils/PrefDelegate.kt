/*
 * Factory functions that wrap a SharedPreferences in typed property delegates. The optional name
 * sets the stored key; when it is null, StringPrefDelegate uses the property's own name instead.
 */
package net.dorteno.utils

import android.content.SharedPreferences

fun stringPref(preferences: SharedPreferences, defValue: String, name: String? = null) = StringPrefDelegate(preferences, defValue, name)

fun nullableStringPref(preferences: SharedPreferences, defValue: String? = null, name: String? = null) = NullableStringPrefDelegate(preferences, defValue, name)

fun intPref(preferences: SharedPreferences, defValue: Int, name: String? = null) = IntPrefDelegate(preferences, defValue, name)

fun longPref(preferences: SharedPreferences, defValue: Long, name: String? = null) = LongPrefDelegate(preferences, defValue, name)

fun boolPref(preferences: SharedPreferences, defValue: Boolean, name: String? = null) = BooleanPrefDelegate(preferences, defValue, name)
