@file:JvmName("ViewDelegateKt")

package net.dorteno.ui.common

import android.support.annotation.IdRes
import android.view.View

/**
 * Returns a property delegate to access parent activity's view
 * with given [id]
 * @see [Activity.findViewById]
 */
fun <T : View> view(@IdRes id: Int) = ViewDelegate<T>(id)
