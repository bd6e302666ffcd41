/*
 * Runs EventStore jobs through CallbackDispatcher with the clock read from a local variable. Kind
 * 21 drops events older than maxAgeMs and returns how many it dropped, and kind 20 builds client
 * metrics. Kind 23 schedules each backend that still has events, and kind 22 resets the metrics
 * after an upload.
 */
package app.bridge

import metrics.ClientMetrics
import metrics.DropReason
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.EventStore
import persistence.EventStoreConfig
import scheduling.Uploader
import scheduling.WorkInitializer
import scheduling.WorkScheduler
import transport.TransportContext

@RunWith(RobolectricTestRunner::class)
class EventStoreJobsTest {

    @Test
    fun oldEventsAreDroppedReportedAndResetAndTheRestScheduled() {
        var now = 1000L
        val store = EventStore(RuntimeEnvironment.getApplication(), { now }, EventStoreConfig(1000))
        val db = store.getDatabase()
        for ((backend, transport, time) in listOf(
            Triple("a", "t1", 1500), Triple("a", "t1", 2500), Triple("b", "t2", 1800),
            Triple("b", "t2", 1900), Triple("b", "t2", 2600)
        )) {
            db.execSQL("INSERT INTO events VALUES (?, ?, ?)", arrayOf<Any>(backend, transport, time))
        }
        // With now at 3000 and maxAgeMs at 1000 the cutoff is 2000, so the events at 1500, 1800
        // and 1900 are old and three are dropped.
        now = 3000

        assertEquals(3, CallbackDispatcher(store, 21).execute())
        // A later drop adds to the count already recorded.
        db.execSQL("INSERT INTO events VALUES (?, ?, ?)", arrayOf<Any>("b", "t2", 100))
        assertEquals(1, CallbackDispatcher(store, 21).execute())
        val metrics = CallbackDispatcher(store, 20).execute() as ClientMetrics
        // The window runs from 1000, the creation time seeded into the state row, up to now.
        assertEquals(1000L..3000L, metrics.window)
        // Drops are counted per transport name: t1 lost one, and t2 lost two plus the later one.
        assertEquals(
            setOf("t1" to listOf(DropReason.MESSAGE_TOO_OLD to 1L), "t2" to listOf(DropReason.MESSAGE_TOO_OLD to 3L)),
            metrics.sourceMetrics.toSet()
        )

        val scheduler = WorkScheduler()
        CallbackDispatcher(WorkInitializer(store, scheduler), 23).execute()
        assertEquals(mapOf(TransportContext("a") to 1, TransportContext("b") to 1), scheduler.attempts)

        now = 4000
        CallbackDispatcher(Uploader(store), 22).execute()
        val reset = CallbackDispatcher(store, 20).execute() as ClientMetrics
        // After the upload at 4000 the window starts at 4000, and the counts are cleared.
        assertEquals(4000L..4000L, reset.window)
        assertEquals(listOf<Any>(), reset.sourceMetrics)
    }
}
