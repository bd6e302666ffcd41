/*
 * Checks CallbackDispatcher kinds that pass channel messages, each a list of arguments, on to
 * handlers. A reply is one of three things: a list holding the result, an error list in the
 * ErrorUtils shape, or a three-item error of code, message and null details. The tests cover
 * surface resizing, bounds and size conversion, renderer initialisation, pending actions, status,
 * snapshots and finished tasks. replies keeps every reply in order.
 */
package app.bridge

import actions.PendingAction
import android.graphics.Bitmap
import android.util.Size
import com.braze.managers.b0
import com.google.android.gms.tasks.Tasks
import common.SizeHandler
import maps.RendererType
import messaging.MessageReply
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import renderer.MapsRendererHost

@RunWith(RobolectricTestRunner::class)
class ChannelMessagesTest {
    private val replies = ArrayList<Any?>()
    private val reply = MessageReply { replies.add(it) }

    @After
    fun resetRenderer() {
        // pendingResult is static, so it is cleared after each test and no pending request carries
        // into the next one.
        MapsRendererHost.pendingResult = null
    }

    @Test
    fun resizeRecordsTheSizeOrRepliesTheWrappedError() {
        val api = SurfaceApi()
        val dispatcher = CallbackDispatcher(SurfaceHost(api), 1)
        dispatcher.onMessage(arrayListOf(7, SizeMessage(640.0, 480.0)), reply)
        // A null size is expected to fail with NullPointerException, and that error comes back as
        // a wrapped reply instead of being thrown.
        dispatcher.onMessage(arrayListOf(7, null), reply)
        // The doubles 640.0 and 480.0 become the integer Size 640 x 480, stored under id 7 as a
        // Long.
        assertEquals(Size(640, 480), api.sizes[7L]!!.size)
        assertEquals(listOf(null), replies[0])
        assertEquals(listOf("NullPointerException", "java.lang.NullPointerException"), (replies[1] as List<*>).take(2))
    }

    @Test
    fun boundsAndSizeReachTheirHandlersConverted() {
        val bounds = BoundsHandler()
        val sizes = SizeHandler()
        val size = SizeMessage(1.0, null)
        // Numbers are converted to Longs on the way in: 1 stays 1, 2.5 becomes 2 and null stays
        // null.
        CallbackDispatcher(bounds, 2).onMessage(arrayListOf(1, 2.5, null, 4L), reply)
        CallbackDispatcher(sizes, 3).onMessage(arrayListOf(3, size, null), reply)
        assertEquals(listOf(1L, 2L, null, 4L), bounds.bounds)
        assertEquals(listOf(3L, size, null), sizes.applied)
        assertEquals(listOf(listOf(null), listOf(null)), replies)
    }

    @Test
    fun rendererInitialisesOnce() {
        val message = arrayListOf(RendererType.LEGACY)
        CallbackDispatcher(MapsRendererHost(RuntimeEnvironment.getApplication()), 6).onMessage(message, reply)
        CallbackDispatcher(MapsRendererHost(RuntimeEnvironment.getApplication()), 6).onMessage(message, reply)
        assertEquals(listOf(RendererType.LEGACY), replies[0])
        // Only the first initialisation succeeds, and the second, even on a fresh host, gets the
        // error with null details.
        assertEquals(listOf("Renderer already initialized", "Renderer initialization called multiple times", null), replies[1])
    }

    @Test
    fun onlyCompletingKindsRunThePendingAction() {
        var runs = 0
        val action = PendingAction { runs++ }
        for (kind in listOf(0, 4, 5, 9)) {
            CallbackDispatcher(action, kind).onReply(null)
        }
        // Of kinds 0, 4, 5 and 9, exactly two are expected to run the action.
        assertEquals(2, runs)
    }

    @Test
    fun statusRepliesTheMessageOrNullAndNeedsADescription() {
        val status = CallbackDispatcher(ResultAdapter(ArrayList(), reply, 0), 0)
        status.reportStatus("DENIED", "No access")
        CallbackDispatcher(ResultAdapter(ArrayList(), reply, 0), 0).reportStatus(null, null)
        // A code without a description is expected to throw before any reply is sent, so replies
        // stays at two.
        assertThrows(IllegalStateException::class.java) { status.reportStatus("DENIED", null) }
        val message = (replies[0] as List<*>)[0] as StatusMessage
        assertEquals("DENIED" to "No access", message.code to message.description)
        assertEquals(listOf(null), replies[1])
        assertEquals(2, replies.size)
    }

    @Test
    fun snapshotRepliesPngBytesOrTheError() {
        CallbackDispatcher(ResultAdapter(ArrayList(), reply, 0), 0).onSnapshot(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        CallbackDispatcher(ResultAdapter(ArrayList(), reply, 0), 0).onSnapshot(null)
        val png = (replies[0] as List<*>)[0] as ByteArray
        // The reply's bytes should begin with the PNG file signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        // A null bitmap gives the snapshot-failure error instead of bytes.
        assertEquals(listOf("Snapshot failure", "Unable to take snapshot", null), replies[1])
    }

    @Test
    fun finishedTasksReachTheCallbackOrTheMessagingManager() {
        CallbackDispatcher(ResultAdapter(ArrayList(), reply, 0), 10).onComplete(Tasks.forResult(5))
        CallbackDispatcher(ResultAdapter(ArrayList(), reply, 0), 10).onComplete(Tasks.forException(IllegalStateException("lost")))
        assertEquals(listOf(5), replies[0])
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: lost"), (replies[1] as List<*>).take(2))

        val manager = b0()
        CallbackDispatcher(manager, 11).onComplete(Tasks.forResult("token"))
        CallbackDispatcher(manager, 11).onComplete(Tasks.forException(IllegalStateException("lost")))
        // After the successful task, the failed one is expected to leave token as the first task
        // set it.
        assertEquals("token", manager.token)
    }
}
