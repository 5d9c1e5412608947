@file:JvmName("MenuSectionKt")

package net.dorteno.ui

import android.support.annotation.IdRes

/**
 * The pair's first is the title string and second the icon drawable.
 */
fun section(titleIcon: Pair<Int, Int>, @IdRes id: Int) =
        MenuSection(id, titleIcon.first, titleIcon.second)

/**
 * Headers carry no icon.
 */
fun header(title: Int, @IdRes id: Int) = MenuSection(id, title)
