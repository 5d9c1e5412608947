/*
 * Holds only the numeric id of a fanfic, as returned by the random-fanfic request.
 */
package net.dorteno.core.models

data class FanficInfo(val id: Int)
