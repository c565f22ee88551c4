/*
 * Subclasses supply only read and values; every public operation goes through query, live or
 * execute, which bind positional arguments by their Kotlin type.
 */
package app.notepad.core.data.db.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteProgram

/**
 * What the hand-written DAO implementations share, in the shape of Room's generated code: queries with bound
 * parameters (RoomSQLiteQuery, DBUtil.query), LiveData queries through the invalidation tracker, and writes
 * in a transaction. [columns] lists the table's columns in the order [values] gives them.
 */
abstract class DaoImpl<T>(protected val db: RoomDatabase, private val table: String, private val columns: List<String>) {

    protected abstract fun read(c: Cursor): T

    protected abstract fun values(item: T): Array<Any?>

    /**
     * Column names and one placeholder per column come from columns, so values must give exactly
     * one value per column in that order; OR REPLACE overwrites a row that conflicts on a unique
     * key.
     */
    fun insert(item: T) = execute(
        "INSERT OR REPLACE INTO `$table` (${columns.joinToString { "`$it`" }}) VALUES (${columns.joinToString { "?" }})",
        *values(item)
    )

    protected fun query(sql: String, vararg args: Any?): List<T> {
        // Taken from Room's pool; the finally block gives it back even when read throws.
        val query = RoomSQLiteQuery.acquire(sql, args.size)
        bind(query, args)
        db.assertNotSuspendingTransaction()
        // The cursor is not copied and no cancellation signal is passed.
        val cursor = DBUtil.query(db, query, false, null)
        try {
            val result = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) result.add(read(cursor))
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Re-runs query on Room's executor each time the invalidation tracker reports a change to this
     * table; changes to other tables do not trigger it.
     */
    protected fun live(sql: String, vararg args: Any?): LiveData<List<T>> =
        db.invalidationTracker.createLiveData(arrayOf(table), false) { query(sql, *args) }

    protected fun execute(sql: String, vararg args: Any?) {
        db.assertNotSuspendingTransaction()
        db.compileStatement(sql).use { statement ->
            bind(statement, args)
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                // If this is not reached, endTransaction rolls the write back, and use still
                // closes the statement.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * SQLite parameters are 1-based, hence i + 1; booleans bind as 1 or 0, numbers through toLong,
     * and anything else as its string.
     */
    private fun bind(program: SupportSQLiteProgram, args: Array<out Any?>) = args.forEachIndexed { i, arg ->
        when (arg) {
            null -> program.bindNull(i + 1)
            is String -> program.bindString(i + 1, arg)
            is Boolean -> program.bindLong(i + 1, if (arg) 1 else 0)
            is Number -> program.bindLong(i + 1, arg.toLong())
            else -> program.bindString(i + 1, arg.toString())
        }
    }
}

/**
 * Each helper reads by column name and throws if the column is missing; the OrNull forms check for
 * SQL NULL first.
 */
internal fun Cursor.long(column: String) = getLong(getColumnIndexOrThrow(column))
internal fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))
internal fun Cursor.bool(column: String) = getInt(getColumnIndexOrThrow(column)) != 0
internal fun Cursor.str(column: String): String = getString(getColumnIndexOrThrow(column))
internal fun Cursor.strOrNull(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
internal fun Cursor.intOrNull(column: String): Int? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }
