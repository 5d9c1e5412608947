/*
 * Property delegate that creates its value with block on the first read and holds it only weakly.
 * After the value is garbage-collected, the next read calls block again.
 */
package net.dorteno

import java.lang.ref.WeakReference

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class WeakInstance<T>(private val block: () -> T) : ReadOnlyProperty<Any, T> {

    var objRef: WeakReference<T>? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        objRef?.get()?.let { return it }
        val obj = block()
        objRef = WeakReference(obj)
        return obj
    }
}
