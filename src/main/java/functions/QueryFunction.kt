/*
 * Lists the distinct backend names in the events table as TransportContext values. Its Function
 * type fits EventStore.inTransaction.
 */
package functions

import android.database.sqlite.SQLiteDatabase
import persistence.EventStore
import transport.TransportContext
import java.util.function.Function

class QueryFunction(val kind: Int) : Function<SQLiteDatabase, Any?> {

    // Kind 21: one transport context per distinct backend that has events.
    override fun apply(db: SQLiteDatabase): Any? {
        // withCursor closes the cursor after the rows are read, and a table with no rows gives an
        // empty list.
        return EventStore.withCursor(db.rawQuery("SELECT DISTINCT backend_name FROM events", arrayOf())) {
            val contexts = ArrayList<TransportContext>()
            while (it.moveToNext()) {
                contexts.add(TransportContext(it.getString(0)))
            }
            contexts
        }
    }
}
