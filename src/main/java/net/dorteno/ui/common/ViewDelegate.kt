package net.dorteno.ui.common

import android.app.Activity
import android.support.annotation.IdRes
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewDelegate<T : View>(@IdRes private val viewId: Int) : ReadOnlyProperty<Activity, T> {

  var view: T? = null

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Activity, property: KProperty<*>): T {
    // Cached after the first successful lookup; an absent ID makes the !! below throw.
    if (view == null) {
      view = thisRef.findViewById(viewId) as T?
    }
    return view!!
  }
}

/**
 * Returns a property delegate to access parent activity's view
 * with given [id]
 * @see [Activity.findViewById]
 */
fun <T : View> view(@IdRes id: Int) = ViewDelegate<T>(id)
