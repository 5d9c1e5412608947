/*
 * Keeps the session cookies and the signed-in user's profile in a private preferences file named
 * "data", one property per stored key. isAuthorized is true only when both cookie values are
 * non-null. userPremium turns a missing key into null by reading with -1 as the default.
 */
package net.dorteno.core

import android.content.Context
import net.dorteno.utils.longPref
import net.dorteno.utils.nullableStringPref
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class DataStorage(context: Context) {
    private val prefs =
            context.getSharedPreferences("data", Context.MODE_PRIVATE)

    private val nsp = nullableStringPref(prefs)

    fun isAuthorized() = phpsessid != null && remme2 != null

    var phpsessid by nsp
    var remme2 by nsp
    var userId by longPref(prefs, 0)
    var userNickname by nsp
    var userAvatarPath by nsp
    var userBackgroundPath by nsp
    var userPremium by object : ReadWriteProperty<DataStorage, Long?> {
        override fun getValue(thisRef: DataStorage, property: KProperty<*>): Long? {
            val p = prefs.getLong("userPremium", -1)
            return if (p == -1L) null else p
        }

        override fun setValue(thisRef: DataStorage, property: KProperty<*>, value: Long?) {
            prefs.edit().apply {
                // Null removes the key rather than storing a marker value.
                if (value == null) remove("userPremium") else putLong("userPremium", value)
            }.apply()
        }

    }

    /**
     * Removes every key in this file, session and profile alike.
     */
    fun clear() = prefs.edit().clear().apply()
}
