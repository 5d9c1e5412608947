/*
 * A menu entry whose equality and hash depend only on its id, so icon, caption and mutable state
 * never affect matching.
 */
package net.dorteno.ui

import android.support.annotation.DrawableRes
import android.support.annotation.IdRes

data class ListMenuItem(
        @IdRes val id: Int,
        @DrawableRes val icon: Int,
        val caption: String,
        var state: MenuItemState = MenuItemState.SUBITEM) {
    override fun hashCode() = id

    override fun equals(other: Any?) = (other as? ListMenuItem)?.id == id
}
