/*
 * The four display states a list menu item can have.
 */
package net.dorteno.ui

enum class MenuItemState {
    NORMAL, EXPANDABLE, EXPANDED, SUBITEM
}
