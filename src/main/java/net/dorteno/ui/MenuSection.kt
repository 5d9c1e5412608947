package net.dorteno.ui

import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes

/**
 * An icon of 0 is not a valid resource id, so it marks a section without an icon.
 */
data class MenuSection(@IdRes val id: Int,
                       @StringRes val title: Int,
                       @DrawableRes val icon: Int = 0)

/**
 * The pair's first is the title string and second the icon drawable.
 */
fun section(titleIcon: Pair<Int, Int>, @IdRes id: Int) =
        MenuSection(id, titleIcon.first, titleIcon.second)

/**
 * Headers carry no icon.
 */
fun header(title: Int, @IdRes id: Int) = MenuSection(id, title)
