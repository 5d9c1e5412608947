/*
 * Receives same-host link clicks and page-finished events from InternalWebClient.
 */
package net.dorteno.web

interface WebNavCallback {

    fun onLinkClick(url: String)
    fun onPageLoaded()

}
