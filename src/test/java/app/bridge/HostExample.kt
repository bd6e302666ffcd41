/*
 * Prints the replies without asserting anything. It sends audio method calls through kind 0,
 * surface resizes through kind 1 and two renderer initialisations through kind 6, and prints each
 * request before its reply.
 */
package app.bridge

import android.media.AudioDeviceInfo
import android.media.AudioManager
import org.robolectric.RuntimeEnvironment
import audio.AudioRouting
import channels.Call
import maps.RendererType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import renderer.MapsRendererHost
import results.ResultReply

// The host's side of the app's channels: it sends each dispatcher what the other side would and
// prints the replies. Run it with: mvn -B -ntp test -Dtest=HostExample
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val printer = object : ResultReply {
            // Both reply paths only print, so the output shows which one the dispatcher chose.
            override fun success(result: Any?) = println("reply: $result")

            override fun notImplemented() = println("reply: not implemented")
        }

        val routing = AudioRouting(context)
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        // Registers the speaker as an available communication device, so the speaker route has a
        // target.
        shadowOf(routing.audioManager as AudioManager).addAvailableCommunicationDevice(speaker, false)
        val audio = CallbackDispatcher(routing, 0)
        for (method in listOf("current_output_type", "change_to_speaker", "start_recording")) {
            println("call $method")
            audio.onMethodCall(Call(method), printer)
        }

        val surfaces = CallbackDispatcher(SurfaceHost(SurfaceApi()), 1)
        println("resize [7, 640 x 480]")
        // Each message is a list of the surface id followed by the size.
        surfaces.onMessage(arrayListOf(7, SizeMessage(640.0, 480.0))) { println("reply: $it") }
        println("resize [7, null]")
        // The null size shows the wrapped error reply instead of a plain one.
        surfaces.onMessage(arrayListOf(7, null)) { println("reply: $it") }

        val renderer = CallbackDispatcher(MapsRendererHost(context), 6)
        // The second pass prints the already-initialised error instead of the renderer type.
        repeat(2) {
            println("initialize renderer LATEST")
            renderer.onMessage(arrayListOf(RendererType.LATEST)) { println("reply: $it") }
        }
    }
}
