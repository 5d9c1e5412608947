/*
 * Implements DataCache on a local SQLite database named "cache", storing objects as table rows.
 * The schema comes from a raw SQL resource that runs when the database is first created. Writes
 * and clears go through a transaction helper, and rows are mapped to and from objects by helper
 * extensions.
 */
package net.dorteno.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import net.dorteno.R
import net.dorteno.count
import net.dorteno.getDataObject
import net.dorteno.getRawString
import net.dorteno.getTablesNames
import net.dorteno.inline
import net.dorteno.toContentValues
import net.dorteno.transaction

class CacheHelper(context: Context) : DataCache {
    companion object {
        const val DB_VERSION = 1
        val TABLE_NOTIFICATIONS = "event_notifications"
    }

    private val dbHelper = DatabaseHelper(context)

    override fun close() {
        dbHelper.close()
    }

    /**
     * Deletes every row in each table found in the database, keeping the tables themselves.
     */
    override fun clear() {
        dbHelper.writableDatabase.transaction { db ->
            for (table in db.getTablesNames())
                db.delete(table, null, null)
        }
    }

    /**
     * Replaces the table's contents: old rows are deleted first, then each element is inserted, so
     * an empty list leaves the table empty.
     */
    override fun <E : Any> putMultipleObjects(table: String, list: List<E>) {
        dbHelper.writableDatabase.transaction { db ->
            db.delete(table, null, null)
            for (e in list)
                db.insert(table, null, e.toContentValues())
        }
    }

    override fun <E : Any> getMultipleObjects(table: String, cls: Class<E>): ArrayList<E> {
        return dbHelper.readableDatabase.query(
                table, null, null, null,
                null, null, null)
                .use {
                    // Sized to the row count; an empty result skips the loop and returns an empty
                    // list.
                    ArrayList<E>(it.count).apply {
                        if (it.moveToFirst())
                            do add(it.getDataObject(cls))
                            while (it.moveToNext())
                    }
                }
    }

    override fun getCount(table: String) =
            dbHelper.readableDatabase.count(table)

    /**
     * Table and field are placed into the SQL text as given, so both must be real names in the
     * schema.
     */
    override fun getSum(table: String, field: String): Int {
        return dbHelper.readableDatabase
                .rawQuery("SELECT SUM($field) FROM $table", null)
                .use {
                    it.moveToFirst()
                    it.getInt(0)
                }
    }

    private class DatabaseHelper(private val context: Context)
        : SQLiteOpenHelper(context, "cache", null, DB_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            db.beginTransaction()

            // The script is split at each semicolon and the pieces run in turn inside one
            // transaction, so a failing statement leaves no partial schema behind.
            val sqlStatements = context.resources.getRawString(R.raw.db_init_cache).split(";")
            try {
                for (sql in sqlStatements)
                    db.execSQL(sql.inline())
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
