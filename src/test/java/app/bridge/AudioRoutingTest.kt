/*
 * Checks under Robolectric how a kind 0 CallbackDispatcher handles audio method calls for
 * AudioRouting. The tests cover reporting the current output type and headset state, switching the
 * communication device and mode, and starting Bluetooth SCO when the platform level is R. They
 * also cover a route that throws when two devices match, and unknown methods that are answered as
 * not implemented. Each answer is appended to results and read back as its last entry.
 */
package app.bridge

import android.content.ContextWrapper
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import audio.AudioRouting
import channels.Call
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers
import results.ResultReply

@RunWith(RobolectricTestRunner::class)
class AudioRoutingTest {
    private val routing = AudioRouting(RuntimeEnvironment.getApplication())
    /**
     * The test inspects the same manager that the routing uses, so shadow setup and assertions see
     * one device list.
     */
    private val manager = routing.audioManager as AudioManager
    private val dispatcher = CallbackDispatcher(routing, 0)
    private val results = ArrayList<Any?>()
    private val result = object : ResultReply {
        override fun success(result: Any?) {
            results.add(result)
        }

        override fun notImplemented() {
            results.add("not implemented")
        }
    }

    private fun device(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build()

    /**
     * Reads the answer as the last entry of results, so each call must reply exactly once.
     */
    private fun call(method: String): Any? {
        dispatcher.onMethodCall(Call(method), result)
        return results.last()
    }

    @Test
    fun routesSetTheCommunicationDeviceAndMode() {
        val speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
        val bluetooth = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
        val wired = device(AudioDeviceInfo.TYPE_WIRED_HEADSET)
        shadowOf(manager).setAvailableCommunicationDevices(listOf(speaker, bluetooth, wired))
        // Before any route change, the reported output type is expected to be the speaker.
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, call("current_output_type"))

        for ((method, expected) in listOf(
            "change_to_bluetooth" to bluetooth, "change_to_wired_headset" to wired, "change_to_speaker" to speaker
        )) {
            assertEquals(true, call(method))
            assertEquals(expected, manager.communicationDevice)
            // The speaker route expects normal mode, while bluetooth and wired expect
            // in-communication mode.
            val mode = if (expected == speaker) AudioManager.MODE_NORMAL else AudioManager.MODE_IN_COMMUNICATION
            assertEquals(mode, manager.mode)
            assertEquals(expected.type, call("current_output_type"))
        }
    }

    @Test
    fun bluetoothBeforeSStartsSco() {
        val app = RuntimeEnvironment.getApplication()
        var started = false
        val recording = object : AudioManager(app) {
            override fun startBluetoothSco() {
                started = true
            }
        }
        val context = object : ContextWrapper(app) {
            // Every system service lookup returns the recording manager, so AudioRouting takes it
            // up in its constructor.
            override fun getSystemService(name: String) = recording
        }
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to R, one level below S, for this call only, and finally restores it so
        // that later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            CallbackDispatcher(AudioRouting(context), 0).onMethodCall(Call("change_to_bluetooth"), result)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertTrue(started)
        assertEquals(true, results.last())
    }

    @Test
    fun twoMatchingDevicesMakeTheRouteThrow() {
        shadowOf(manager).setAvailableCommunicationDevices(
            listOf(device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO))
        )
        // Both bluetooth device types are expected to match, so the route throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { call("change_to_bluetooth") }
    }

    @Test
    fun stateReportsHeadsetOutputsAndUnknownMethodsAreNotImplemented() {
        shadowOf(manager).setOutputDevices(listOf(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)))
        // A speaker-only output list gives state 0, and wired headphones give state 1.
        assertEquals(0, call("current_state"))
        shadowOf(manager).setOutputDevices(listOf(device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)))
        assertEquals(1, call("current_state"))
        assertEquals("not implemented", call("change_to_earpiece"))
    }
}
