/*
 * Checks CallbackDispatcher kinds that need no channel. The tests cover returning a bound
 * instance, matching views by class, turning stream time into a sample index, attaching completers
 * that complete futures later, fetching off the calling thread, queueing reader images, and
 * reporting capture images or errors.
 */
package app.bridge

import android.view.View
import android.widget.TextView
import capture.QueuedImageReader
import common.FetchTask
import concurrent.FutureCompleter
import extractor.StreamMetadata
import futures.SettableResult
import futures.SurfaceOutputHandle
import imaging.CameraImageReader
import imaging.ImageReaderProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pipeline.CameraEventsDispatcher
import requests.CompletionRequest
import scope.Parameters
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocalJobsTest {

    @Test
    fun createReturnsTheBoundInstance() {
        val instance = Any()
        // create is expected to hand back the exact instance it was given.
        assertSame(instance, CallbackDispatcher(instance, 0).create(Parameters()))
    }

    @Test
    fun matchesViewsOfTheTargetClasses() {
        val context = RuntimeEnvironment.getApplication()
        val matcher = CallbackDispatcher(arrayOf<Class<*>>(TextView::class.java), 0)
        assertTrue(matcher.matches(TextView(context)))
        assertFalse(matcher.matches(View(context)))
        // An empty class array matches no view.
        assertFalse(CallbackDispatcher(arrayOf<Class<*>>(), 0).matches(View(context)))
    }

    @Test
    fun streamTimeBecomesAClampedSampleIndex() {
        val converter = CallbackDispatcher(StreamMetadata(48000, 1000), 0)
        // 500 microseconds at 48000 samples per second gives 500 * 48000 / 1,000,000 = 24 samples.
        assertEquals(24L, converter.toTargetTime(500))
        // Times past the end clamp to the last index, totalSamples - 1 = 999, and negative times
        // clamp to 0.
        assertEquals(999L, converter.toTargetTime(1_000_000))
        assertEquals(0L, converter.toTargetTime(-500))
    }

    @Test
    fun attachedCompletersCompleteTheFuture() {
        val request = CompletionRequest()
        val settable = SettableResult()
        val output = SurfaceOutputHandle()
        val completers = listOf(FutureCompleter(), FutureCompleter(), FutureCompleter())
        // Kinds 8, 27 and 3 attach completers to the request, the settable result and the output
        // handle, and each completes its future later.
        CallbackDispatcher(request, 8).attach(completers[0])
        CallbackDispatcher(settable, 27).attach(completers[1])
        CallbackDispatcher(output, 3).attach(completers[2])
        request.complete("done")
        settable.set(42)
        output.close()
        // getNow returns "pending" for an open future, so this list shows that all three
        // completed, the closed output with null.
        assertEquals(listOf("done", 42, null), completers.map { it.future.getNow("pending") })
    }

    @Test
    fun fetchCompletesOffThreadWithItsResultOrError() {
        val caller = Thread.currentThread()
        val fetched = FutureCompleter()
        val failed = FutureCompleter()
        // The fetch returns true only on a thread other than the test's, so this future shows that
        // kind 17 runs off-thread.
        CallbackDispatcher(FetchTask { Thread.currentThread() != caller }, 17).attach(fetched)
        CallbackDispatcher(FetchTask { throw IllegalStateException("offline") }, 17).attach(failed)
        assertEquals(true, fetched.future.get(5, TimeUnit.SECONDS))
        // get wraps the fetch's exception in an ExecutionException and keeps the original as its
        // cause.
        val error = assertThrows(ExecutionException::class.java) { failed.future.get(5, TimeUnit.SECONDS) }
        assertEquals("offline", error.cause!!.message)
    }

    @Test
    fun queuedReaderCountsAndQueuesTheLatestImage() {
        val queued = QueuedImageReader()
        val camera = CameraImageReader()
        camera.images.addAll(listOf("old", "new"))
        // With two images on the reader, only the latest is queued, and the pending count rises to
        // one.
        CallbackDispatcher(queued, 14).onImageAvailable(camera)
        assertEquals(1, queued.pendingImages)
        assertEquals(listOf("new"), queued.queue)
    }

    @Test
    fun captureGetsTheImageOrAnErrorWithTheDispatcherId() {
        val callback = ImageCaptureCallback(CameraEventsDispatcher(9))
        val camera = CameraImageReader()
        camera.images.add("frame")
        val capture = CallbackDispatcher(callback, 0)
        capture.onImageAvailable(camera)
        assertEquals("frame", callback.image)
        assertNull(callback.error)

        // A second capture from the same reader is expected to report an error tagged with id 9
        // and no cause.
        capture.onImageAvailable(camera)
        assertEquals(9L, callback.error!!.id)
        assertNull(callback.error!!.exception.cause)

        val closed = object : ImageReaderProxy {
            override fun acquireLatestImage(): Any? = throw IllegalStateException("closed")
        }
        // When acquiring throws, the reported error keeps that exception as its cause.
        capture.onImageAvailable(closed)
        assertEquals("closed", callback.error!!.exception.cause!!.message)

        val unreported = ImageCaptureCallback(null)
        CallbackDispatcher(unreported, 0).onImageAvailable(closed)
        CallbackDispatcher(unreported, 0).onImageAvailable(camera)
        // Without an events dispatcher, failures are expected to leave error unset.
        assertNull(unreported.error)
    }
}
