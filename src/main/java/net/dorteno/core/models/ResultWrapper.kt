/*
 * A generic envelope that pairs a success flag and optional error text with a non-null typed
 * payload.
 */
package net.dorteno.core.models

data class ResultWrapper<T : Any>(
    val result: Boolean,
    val data: T,
    val error: String?,
)
