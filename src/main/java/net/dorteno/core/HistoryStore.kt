/*
 * Stores the last URL, the last section and per-id integer values in the private "data"
 * SharedPreferences, and lets callers read and write them as store[id].
 */
package net.dorteno.core

import android.content.Context
import android.content.SharedPreferences

import net.dorteno.utils.intPref
import net.dorteno.utils.nullableStringPref

class HistoryStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
    var lastUrl by nullableStringPref(prefs)
    var lastSection by intPref(prefs, 0)

    /**
     * Returns 0 for an id that was never stored.
     */
    operator fun get(id: String) = prefs.getInt(id, 0)

    operator fun set(id: String, value: Int) = prefs.edit().putInt(id, value).apply()
}
