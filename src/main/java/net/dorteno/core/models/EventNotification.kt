package net.dorteno.core.models

import net.dorteno.StoreField

/**
 * diffs matches entries by type, not by whole-object equality.
 */
data class EventNotification(
    @StoreField val type: String,
    @StoreField val count: Int,
)
