/*
 * Routes many unrelated callback interfaces through one object: each method switches on the
 * constructor's kind number and casts target to the type that branch expects, so a kind paired
 * with the wrong target fails with ClassCastException at the cast. Channel messages are unpacked
 * from positional argument lists and answered with a reply list, or start one-time renderer setup.
 * Future completers are stored on request, future or surface objects, and image-reader events go
 * to a queued reader or a capture callback. execute runs event-store database jobs inside
 * transactions, and sendRequest posts gzipped JSON over HTTP. Audio calls switch the output
 * device, with a separate path for API 31 and up.
 */
package app.bridge

import actions.PendingAction

import audio.AudioRouting

import backend.BackendRequest
import backend.TransportBackend

import capture.CaptureException
import capture.QueuedImageReader

import channels.Call
import channels.CallHandler
import channels.CallResult
import channels.MessageHandler
import channels.ReplyCallback

import common.FetchTask
import common.MetricsBuilder
import common.SizeHandler

import concurrent.FutureCompleter
import concurrent.FutureResolver

import core.ResultCallback

import encoding.EncoderException

import errors.ErrorUtils

import extractor.StreamMetadata
import extractor.TimestampConverter

import functions.QueryFunction

import futures.SettableResult
import futures.SurfaceOutputHandle

import imaging.ImageAvailableListener
import imaging.ImageReaderProxy
import imaging.MultiFunction

import initializer.RendererInitializer

import inject.DefinitionFactory

import json.JsonEncoderConfig
import json.JsonEncoderContext

import maps.MapsError
import maps.RendererType

import messaging.MessageReply

import metrics.ClientMetrics
import metrics.DropReason

import model.ServerResponse

import persistence.EventStore

import pipeline.CameraEventsDispatcher
import pipeline.CaptureError

import renderer.MapsRendererHost

import requests.CompletionRequest

import results.ResultReply

import runtime.HttpResponse
import runtime.TaskRunnable

import scheduling.Uploader
import scheduling.WorkInitializer

import scope.Parameters

import synchronization.GuardedSection

import transport.TransportContext

import util.MathUtil

import views.ViewMatcher

import android.graphics.Bitmap
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.View

import com.braze.managers.b0

import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.gms.internal.auth.o_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Shared callback object; [kind] selects which behaviour a multi-purpose callback runs
 * and [target] is the object that behaviour works on.
 */
class CallbackDispatcher(val target: Any?, val kind: Int) :
    ReplyCallback, MessageHandler, FutureResolver, OnCompleteListener<Any?>, ImageAvailableListener,
    GuardedSection, CallHandler, ViewMatcher, TimestampConverter, DefinitionFactory {

    /**
     * params is ignored and target is returned as-is, so every call yields the same instance the
     * dispatcher was built with.
     */
    override fun create(params: Parameters): Any? {
        return target
    }

    // True when the view is an instance of any of the target's classes.
    override fun matches(view: View): Boolean {
        // target must be an Array<Class<*>>; the loop returns at the first class that matches, and
        // an empty array returns false.
        val classes = target as Array<Class<*>>
        for (type in classes) {
            if (type.isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * Kinds 1 to 3 share one pattern: decode positional arguments, call the handler, then reply
     * with a list holding null at index 0 on success or the ErrorUtils.wrapError list for any
     * Throwable. Every other kind starts renderer initialization.
     */
    override fun onMessage(message: Any?, reply: MessageReply) {
        when (kind) {
            1 -> {
                val host = target as SurfaceHost?
                var output: MutableList<Any?> = ArrayList()
                // The casts and index reads here sit outside the try, so a message that is not an
                // ArrayList, or is too short, throws to the caller instead of producing an error
                // reply.
                val args = message as ArrayList<*>
                val idArg = args[0] as Number?
                val sizeArg = args[1] as SizeMessage?
                try {
                    val id = idArg?.toLong()
                    // A null size message, width or height throws NullPointerException inside the
                    // try, so it comes back as a wrapped error reply rather than a crash.
                    val size = Size(sizeArg!!.width!!.toInt(), sizeArg.height!!.toInt())
                    // A null id fails the same way, after the size has been built.
                    host!!.api.resize(id!!, SurfaceSize(size))
                    // A single null entry tells the other side the call succeeded with no return
                    // value.
                    output.add(0, null)
                } catch (e: Throwable) {
                    // The whole list is replaced, so the error reply never carries the success
                    // placeholder.
                    output = ErrorUtils.wrapError(e)
                }
                reply.reply(output)
            }

            2 -> {
                val handler = target as BoundsHandler?
                var output: MutableList<Any?> = ArrayList()
                val args = message as ArrayList<*>
                // Each of the four numbers may be null and is passed on as a nullable Long, so a
                // missing value reaches update as null rather than zero.
                val first = args[0] as Number?
                val second = args[1] as Number?
                val third = args[2] as Number?
                val fourth = args[3] as Number?
                try {
                    // Only a null handler throws here; it is caught and wrapped like any other
                    // failure.
                    handler!!.update(
                        first?.toLong(),
                        second?.toLong(),
                        third?.toLong(),
                        fourth?.toLong()
                    )
                    output.add(0, null)
                } catch (e: Throwable) {
                    output = ErrorUtils.wrapError(e)
                }
                reply.reply(output)
            }

            3 -> {
                val handler = target as SizeHandler?
                var output: MutableList<Any?> = ArrayList()
                val args = message as ArrayList<*>
                val first = args[0] as Number?
                val sizeArg = args[1] as SizeMessage?
                val third = args[2] as Number?
                try {
                    // The size message goes through undecoded, and null numbers stay null for
                    // apply.
                    handler!!.apply(first?.toLong(), sizeArg, third?.toLong())
                    output.add(0, null)
                } catch (e: Throwable) {
                    output = ErrorUtils.wrapError(e)
                }
                reply.reply(output)
            }

            else -> {
                val output = ArrayList<Any?>()
                val args = message as ArrayList<*>
                // Stays 0 when the renderer type is null or its ordinal is above 1.
                var rendererCode = 0
                val rendererType = args[0] as RendererType?
                val result = ResultAdapter(output, reply, 5)
                val host = target as MapsRendererHost
                // Initialization runs only when this host is not yet initialized and no request is
                // pending; pendingResult is accessed through the class, so one pending request
                // blocks every host.
                if (!host.initialized && MapsRendererHost.pendingResult == null) {
                    // Stored before initialize is called, so a second request that arrives in the
                    // meantime sees it and takes the error branch.
                    MapsRendererHost.pendingResult = result
                    // First renderer maps to 1, second to 2, anything else to 0.
                    if (rendererType != null) {
                        // The code follows enum order, so reordering RendererType changes the
                        // value sent to the initializer.
                        when (rendererType.ordinal) {
                            0 -> rendererCode = 1
                            1 -> rendererCode = 2
                        }
                    }
                    RendererInitializer.initialize(host.context, rendererCode, host)
                } else {
                    // A repeated request is answered with an error and does not start
                    // initialization again.
                    result.error(
                        MapsError(
                            "Renderer already initialized",
                            "Renderer initialization called multiple times",
                            null
                        )
                    )
                }
            }
        }
    }

    /**
     * Converts microseconds to a sample index, multiplying before dividing so the fraction is not
     * lost early, then clamps to [0, totalSamples - 1]. Example: 500000 µs at 44100 gives 22050;
     * with 10000 samples that is clamped to 9999.
     */
    override fun toTargetTime(timeUs: Long): Long {
        val metadata = target as StreamMetadata
        return MathUtil.constrain(timeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L)
    }

    /**
     * result is ignored; kinds 4 and any kind not listed call complete on the pending action.
     */
    override fun onReply(result: Any?) {
        when (kind) {
            // Only checks the target's type.
            0 -> target as PendingAction
            4 -> (target as PendingAction).complete()
            // Only checks the target's type.
            5 -> target as PendingAction
            else -> (target as PendingAction).complete()
        }
    }

    /**
     * Returns an HttpResponse instead of throwing for write-side failures: connection and
     * host-lookup failures map to 500, encoder and other write IOExceptions map to 400. A redirect
     * returns its Location URL, a non-200 code returns just the code, and 200 returns the wait
     * time parsed from the body. Failures while opening the connection or reading the response are
     * thrown.
     */
    @Throws(IOException::class)
    fun sendRequest(request: Any?): HttpResponse {
        val req = request as BackendRequest
        val backend = target as TransportBackend
        val tag = "TRuntime.CctTransportBackend"
        // The URL is only logged when info logging is enabled for this tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", req.url))
        }
        val connection = req.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed, so 301, 302 and 307 reach the branch below and their target
        // is handed back to the caller.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        // The body is gzip-compressed, and the Accept-Encoding header allows a compressed reply,
        // which is unpacked further down.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = req.apiKey
        // The key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The use blocks close the gzip stream and then the connection stream, which writes
            // the gzip trailer before the request is complete.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val encoderConfig = backend.encoder.config as JsonEncoderConfig
                    val context = JsonEncoderContext(
                        writer,
                        encoderConfig.objectEncoders,
                        encoderConfig.valueEncoders,
                        encoderConfig.fallbackEncoder,
                        encoderConfig.ignoreNulls
                    )
                    context.encode(req.body)
                    context.close()
                    // Flushing pushes characters still held in the BufferedWriter into the gzip
                    // stream; without it they would be lost when the gzip stream closes.
                    context.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            // Both connection failures are IOException subclasses, so they must be caught before
            // the general IOException case below or they would be reported as 400.
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: UnknownHostException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: EncoderException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e: IOException) {
            // Any other IOException while writing the body is also reported as 400.
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }
        // Reading the status code completes the exchange; an IOException here propagates to the
        // caller.
        val responseCode = connection.responseCode
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", responseCode))
        }
        Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // Only 302, 301 and 307 go to the redirect branch; every other code is handled here.
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != 307) {
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // A non-200 answer carries no URL and a wait time of 0.
                return HttpResponse(responseCode, null, 0L)
            }
            connection.inputStream.use { inputStream ->
                val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // The wait time is read from the server's JSON body and returned with the 200
                    // status.
                    val waitMillis = ServerResponse.fromReader(BufferedReader(InputStreamReader(it))).waitMillis
                    return HttpResponse(responseCode, null, waitMillis)
                }
            }
        }
        // Without a Location header, URL(null) throws MalformedURLException, which is an
        // IOException.
        val location = connection.getHeaderField("Location")
        return HttpResponse(responseCode, URL(location), 0L)
    }

    /**
     * Hands the completer to the target object and returns a label string describing what it was
     * attached to.
     */
    override fun attach(completer: FutureCompleter): Any? {
        when (kind) {
            8 -> {
                val request = target as CompletionRequest
                request.completer = completer
                return "RequestCompleteListener[$request]"
            }

            17 -> {
                val task = target as FetchTask
                // The fetch runs asynchronously through a TaskRunnable that holds the completer;
                // the label records uptimeMillis at the moment of scheduling.
                o_2.I().execute(TaskRunnable(20, task, completer))
                return "$task [fetch@" + SystemClock.uptimeMillis() + "]"
            }

            27 -> {
                val future = target as SettableResult
                future.completer = completer
                // The label uses the future's hashCode to tell instances apart.
                return "SettableFuture hashCode: " + future.hashCode()
            }

            else -> {
                (target as SurfaceOutputHandle).closeCompleter = completer
                // Any kind other than 8, 17 and 27 expects a SurfaceOutputHandle as target.
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    override fun onImageAvailable(imageReader: ImageReaderProxy) {
        when (kind) {
            14 -> {
                val queuedReader = target as QueuedImageReader
                // The pending count is raised under the reader's lock, but process runs after the
                // lock is released.
                synchronized(queuedReader.lock) {
                    queuedReader.pendingImages++
                }
                queuedReader.process(imageReader)
            }

            else -> {
                val callback = target as ImageCaptureCallback
                try {
                    // Takes the most recent image; a null result is turned into a capture error
                    // instead of a callback.
                    val image = imageReader.acquireLatestImage()
                    if (image != null) {
                        callback.onImage(image)
                    } else {
                        // The error reaches the callback only when it has an events dispatcher;
                        // otherwise the missing image is silently ignored.
                        val cameraEventsDispatcher = callback.eventsDispatcher as CameraEventsDispatcher?
                        if (cameraEventsDispatcher != null) {
                            val exception = CaptureException("Failed to acquire latest image", null)
                            callback.onError(CaptureError(cameraEventsDispatcher.id, exception))
                        }
                    }
                } catch (e: IllegalStateException) {
                    // An IllegalStateException from the reader is reported the same way, with the
                    // exception kept as the cause.
                    val cameraEventsDispatcher = callback.eventsDispatcher as CameraEventsDispatcher?
                    if (cameraEventsDispatcher != null) {
                        val exception = CaptureException("Failed to acquire latest image", e)
                        callback.onError(CaptureError(cameraEventsDispatcher.id, exception))
                    }
                }
            }
        }
    }

    /**
     * Each kind runs one event-store job and returns its result: kind 20 returns ClientMetrics,
     * kind 21 returns a deleted-row count, and the others return null.
     */
    override fun execute(): Any? {
        return when (kind) {
            20 -> {
                val store = target as EventStore
                val builder = MetricsBuilder()
                builder.window = null
                builder.sourceMetrics = ArrayList()
                builder.globalMetrics = null
                // These defaults are in place before the cursor rows are folded into the builder.
                builder.appNamespace = ""
                val metricsBySource = HashMap<Any?, Any?>()
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    // Every log_event_dropped row is passed to the MultiFunction, which shares the
                    // store, the per-source map and the builder; the result must be ClientMetrics
                    // or the cast fails.
                    val metrics = EventStore.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        MultiFunction(store, metricsBySource, builder, 4)
                    ) as ClientMetrics
                    // The transaction is marked successful only after the read finishes; an
                    // exception skips this, and endTransaction rolls back.
                    database.setTransactionSuccessful()
                    metrics
                } finally {
                    database.endTransaction()
                }
            }

            21 -> {
                val store = target as EventStore
                // Events older than maxAgeMs are expired. Example: time 1,000,000 with maxAgeMs
                // 600,000 gives cutoff 400,000, so timestamps below 400,000 are dropped.
                val cutoff = store.clock.getTime() - store.config.maxAgeMs
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    val selectionArgs = arrayOf(cutoff.toString())
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        selectionArgs
                    )
                    try {
                        // Each transport's count is recorded as dropped with MESSAGE_TOO_OLD
                        // before deletion, because the rows are gone afterwards.
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDroppedEvent(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // The same cutoff and transaction serve both the count and the delete, so the
                    // recorded totals match the rows removed.
                    val deleted = database.delete("events", "timestamp_ms < ?", selectionArgs)
                    database.setTransactionSuccessful()
                    deleted
                } finally {
                    database.endTransaction()
                }
            }

            22 -> {
                val store = (target as Uploader).store
                val db = store.getDatabase()
                db.beginTransaction()
                try {
                    // Clearing the drop counters and stamping the upload time share one
                    // transaction, so both are applied or neither is.
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The current time is concatenated into the SQL as a plain number.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                null
            }

            else -> {
                val workInitializer = target as WorkInitializer
                // The transaction result is treated as an iterable of TransportContext, and each
                // context is passed to schedule with the fixed arguments 1 and false.
                val contexts = workInitializer.store.inTransaction(QueryFunction(21))
                for (transportContext in contexts as Iterable<TransportContext>) {
                    workInitializer.scheduler.schedule(transportContext, 1, false)
                }
                null
            }
        }
    }

    /**
     * A null code answers success(null) whatever the description is; a non-null code needs a
     * description.
     */
    fun reportStatus(code: String?, description: String?) {
        val result = target as ResultAdapter
        if (code == null) {
            result.success(null)
        } else {
            val status = StatusMessage()
            status.code = code
            if (description == null) {
                // The exception is thrown before the result is answered, so the result stays
                // unanswered.
                throw IllegalStateException("Nonnull field \"description\" is null.")
            }
            status.description = description
            result.success(status)
        }
    }

    fun onSnapshot(bitmap: Bitmap?) {
        val result = target as SnapshotResult
        if (bitmap == null) {
            result.error(MapsError("Snapshot failure", "Unable to take snapshot", null))
        } else {
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so the whole bitmap is encoded into the byte stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val byteArray = baos.toByteArray()
            // The bitmap is recycled once encoded, so callers must not draw or read it afterwards.
            bitmap.recycle()
            result.success(byteArray)
        }
    }

    /**
     * Kind 10 forwards the task outcome to a ResultCallback, and every other kind passes the
     * target and task to b0.a.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            10 -> {
                // isSuccessful picks the branch: success passes the task's value, and failure
                // passes the task's error.
                val callback = target as ResultCallback
                if (task.isSuccessful) {
                    callback.success(task.result)
                } else {
                    callback.error(task.exception)
                }
            }

            else -> b0.a(target as b0?, task)
        }
    }

    /**
     * The call's method name picks the action: the three change calls answer true, the two query
     * calls answer a number, and unknown names get notImplemented.
     */
    override fun onMethodCall(call: Call, result: CallResult) {
        val audioManager = (target as AudioRouting).audioManager as AudioManager
        val setSpeakerDevice = call.method == "change_to_speaker"
        val setBluetoothDevice = call.method == "change_to_bluetooth"
        val setWiredHeadsetDevice = call.method == "change_to_wired_headset"
        val getDeviceType = call.method == "current_output_type"
        val currentState = call.method == "current_state"

        if (setSpeakerDevice) {
            // Speaker routing leaves call mode and turns Bluetooth SCO off before choosing the
            // device.
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isBluetoothScoOn = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager.clearCommunicationDevice()
                // single needs exactly one built-in speaker among the communication devices; none
                // or several makes it throw, and the result is not answered.
                audioManager.setCommunicationDevice(audioManager.availableCommunicationDevices.single { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER })
            } else {
                // Before API 31, SCO is stopped and the speakerphone flag alone routes the audio.
                audioManager.stopBluetoothSco()
                audioManager.isSpeakerphoneOn = true
            }
            (result as ResultReply).success(true)
        } else if (setBluetoothDevice) {
            // Bluetooth routing sets the SCO flag and call mode first.
            audioManager.isBluetoothScoOn = true
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager.clearCommunicationDevice()
                // Exactly one device of either Bluetooth type must be present, or single throws.
                audioManager.setCommunicationDevice(audioManager.availableCommunicationDevices.single { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO })
            } else {
                // Before API 31, SCO is started and the speaker turned off so audio goes to the
                // headset.
                audioManager.startBluetoothSco()
                audioManager.isSpeakerphoneOn = false
            }
            (result as ResultReply).success(true)
        } else if (setWiredHeadsetDevice) {
            audioManager.isBluetoothScoOn = false
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager.clearCommunicationDevice()
                // Exactly one wired, headphone or USB headset device must match, or single throws.
                audioManager.setCommunicationDevice(audioManager.availableCommunicationDevices.single { it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || it.type == AudioDeviceInfo.TYPE_USB_HEADSET })
            } else {
                audioManager.stopBluetoothSco()
                audioManager.isSpeakerphoneOn = false
                // Before API 31, the wired-headset flag is set along with SCO and speaker off.
                audioManager.isWiredHeadsetOn = true
            }
            (result as ResultReply).success(true)
        } else if (getDeviceType) {
            val currentDevice: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and up, the current communication device's type is reported, or the
                // speaker when none is set.
                currentDevice = audioManager.communicationDevice?.type ?: AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
            } else {
                // Flags are checked in a fixed priority order, so with both speaker and SCO on the
                // answer is the speaker; with none set it is the earpiece.
                if (audioManager.isSpeakerphoneOn) {
                    currentDevice = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                } else if (audioManager.isBluetoothScoOn) {
                    currentDevice = AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                } else if (audioManager.isBluetoothA2dpOn) {
                    currentDevice = AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                } else if (audioManager.isWiredHeadsetOn) {
                    currentDevice = AudioDeviceInfo.TYPE_WIRED_HEADSET
                } else {
                    currentDevice = AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                }
            }
            (result as ResultReply).success(currentDevice)
        } else if (currentState) {
            var hasHeadsetOutput = false
            // Output devices are scanned and each one's type is printed; the loop stops at the
            // first headset-like device.
            val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (device in outputDevices) {
                println("Device type: ${device.type}")
                // Wired, USB, SCO, A2DP and BLE headsets all count as a headset output.
                if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.type == AudioDeviceInfo.TYPE_USB_HEADSET || device.type == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                    hasHeadsetOutput = true
                    break
                }
            }
            // Reported as 1 when a headset-type output is present, else 0.
            (result as ResultReply).success(if (hasHeadsetOutput) 1 else 0)
        } else {
            (result as ResultReply).notImplemented()
        }
    }
}
