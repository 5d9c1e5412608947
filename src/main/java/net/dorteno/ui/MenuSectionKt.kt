@file:JvmName("MenuSectionKt")

package net.dorteno.ui

import android.support.annotation.IdRes

/**
 * first is the title string and second the icon drawable.
 */
fun Pair<Int, Int>.section(@IdRes id: Int) =
        MenuSection(id, first, second)

/**
 * The receiver is the title string; headers carry no icon.
 */
fun Int.header(@IdRes id: Int) = MenuSection(id, this)
