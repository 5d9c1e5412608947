/*
 * Defines a table-based object cache: whole-table replace and read, row count, column sum, wipe
 * and close.
 */
package net.dorteno.core

import java.io.Closeable

interface DataCache : Closeable {
    fun clear()
    fun <E : Any> putMultipleObjects(table: String, list: List<E>)
    fun <E : Any> getMultipleObjects(table: String, cls: Class<E>): ArrayList<E>
    fun getCount(table: String): Int
    fun getSum(table: String, field: String): Int
}
