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
