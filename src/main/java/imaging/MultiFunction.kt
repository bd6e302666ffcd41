package imaging

import android.database.Cursor
import common.MetricsBuilder
import metrics.DropReason
import persistence.EventStore
import java.util.function.Function

class MultiFunction(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Function<Cursor, Any?> {

    // Kind 4: groups the (log_source, reason, events_dropped_count) rows by log source into
    // second and builds the metrics for the window from the last upload to now.
    override fun apply(cursor: Cursor): Any? {
        val store = first as EventStore
        val bySource = second as HashMap<Any?, Any?>
        val builder = third as MetricsBuilder
        while (cursor.moveToNext()) {
            val counts = bySource.getOrPut(cursor.getString(0)) { ArrayList<Pair<DropReason, Long>>() }
            (counts as ArrayList<Pair<DropReason, Long>>).add(Pair(DropReason.entries[cursor.getInt(1)], cursor.getLong(2)))
        }
        builder.sourceMetrics = bySource.map { (source, counts) -> Pair(source as String, counts as List<Pair<DropReason, Long>>) }
        val lastUpload = EventStore.withCursor(
            store.getDatabase().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", arrayOf())
        ) { it.moveToFirst(); it.getLong(0) } as Long
        builder.window = lastUpload..store.clock.getTime()
        return builder.build()
    }
}
