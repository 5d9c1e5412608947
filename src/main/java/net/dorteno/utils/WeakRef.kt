/*
 * A property delegate that holds its value only through a WeakReference, so reads return null once
 * the object has been collected. weak() is shorthand for creating one.
 */
package net.dorteno.utils

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> weak(obj: T? = null) = WeakRef(obj)

class WeakRef<T>(obj: T? = null) : ReadWriteProperty<Any?, T?> {
    private var reference = obj?.let { WeakReference(it) }

    override fun getValue(thisRef: Any?, property: KProperty<*>) = reference?.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Assigning null drops the reference rather than wrapping null.
        reference = value?.let { WeakReference(it) }
    }
}
