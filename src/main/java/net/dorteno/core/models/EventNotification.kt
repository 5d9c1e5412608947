/*
 * Models the count for each notification type, and compares a new list with an earlier one to find
 * how much each count grew.
 */
package net.dorteno.core.models

import net.dorteno.StoreField

data class EventNotification(
    @StoreField val type: String,
    @StoreField val count: Int,
)

/**
 * Types missing from the old list are kept whole. If old likes is 3 and new likes is 5, the result
 * is likes 2. Equal or lower counts are dropped.
 */
fun List<EventNotification>.diffs(list: List<EventNotification>) = map { new ->
    val old = list.firstOrNull { old -> old.type == new.type } ?: return@map new
    return@map if (new.count > old.count) {
        EventNotification(new.type, new.count - old.count)
    } else {
        null
    }
}.filterNotNull()
