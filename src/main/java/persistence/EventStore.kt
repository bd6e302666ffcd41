/*
 * Owns the SQLite database events.db at schema version 1, which has three tables: stored events,
 * dropped-event counts keyed by log source and reason, and a single row with the last metrics
 * upload time. Callers reach the writable database through getDatabase and run multi-step work
 * through inTransaction. Query code reads results through withCursor, which closes the cursor
 * afterwards. The clock can be passed in, so tests can control every stored time.
 */
package persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import metrics.DropReason
import java.util.function.Function

class EventStore(
    context: Context,
    val clock: Clock = Clock { System.currentTimeMillis() },
    val config: EventStoreConfig
) : SQLiteOpenHelper(context, "events.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (backend_name TEXT, transport_name TEXT, timestamp_ms INTEGER)")
        db.execSQL(
            "CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER, " +
                "PRIMARY KEY(log_source, reason))"
        )
        // One row holds the time of the last metrics upload, starting at the store's creation.
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER)")
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.getTime()))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getDatabase(): SQLiteDatabase = writableDatabase

    // Adds count to the (logSource, reason) row, creating it when missing.
    fun recordDroppedEvent(count: Int, reason: DropReason, logSource: String) {
        // Recording 2 and then 3 for the same source and reason leaves one row with a count of 5.
        getDatabase().execSQL(
            "INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT(log_source, reason) " +
                "DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
            arrayOf<Any>(logSource, reason.ordinal, count)
        )
    }

    // Applies function to the database in one transaction, committed only when it returns.
    fun inTransaction(function: Function<SQLiteDatabase, Any?>): Any? {
        val db = getDatabase()
        db.beginTransaction()
        try {
            val result = function.apply(db)
            db.setTransactionSuccessful()
            return result
        } finally {
            // If function throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // back its writes and the exception still propagates.
            db.endTransaction()
        }
    }

    companion object {
        fun withCursor(cursor: Cursor, function: Function<Cursor, Any?>): Any? {
            // use closes the cursor even when function throws.
            return cursor.use { function.apply(it) }
        }
    }
}
