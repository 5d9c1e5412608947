/*
 * Contract for fragments whose content can be scrolled back to the top.
 */
package net.dorteno.ui

interface ScrollableFragment {
    fun scrollToTop()
}
