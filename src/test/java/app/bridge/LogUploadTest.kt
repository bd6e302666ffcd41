/*
 * Tests CallbackDispatcher over a TransportBackend against a local HTTP server that answers by
 * request path. The server records each gunzipped request body and API key header in the shared
 * lists, which the tests then check. Covered cases are a gzipped JSON reply carrying a wait time,
 * a redirect, a non-success code, a body that cannot be encoded and a refused connection.
 */
package app.bridge

import backend.BackendRequest
import backend.TransportBackend
import com.sun.net.httpserver.HttpServer
import encoding.DataEncoder
import json.JsonEncoderConfig
import json.JsonEncoderContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    private class Event(val name: String, val note: String?)

    private val bodies = ArrayList<String>()
    private val apiKeys = ArrayList<String?>()
    /**
     * Port 0 lets the system pick a free port, which send reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            bodies.add(GZIPInputStream(exchange.requestBody).readBytes().decodeToString())
            apiKeys.add(exchange.requestHeaders.getFirst("X-Goog-Api-Key"))
            when (exchange.requestURI.path) {
                "/ok" -> {
                    val zipped = ByteArrayOutputStream()
                    // The reply has an extra key besides nextRequestWaitMillis; the test expects
                    // 1500 to come back as waitMillis.
                    GZIPOutputStream(zipped).use { it.write("{\"other\": [1], \"nextRequestWaitMillis\": 1500}".toByteArray()) }
                    exchange.responseHeaders.add("Content-Encoding", "gzip")
                    exchange.sendResponseHeaders(200, zipped.size().toLong())
                    exchange.responseBody.write(zipped.toByteArray())
                }
                "/moved" -> {
                    exchange.responseHeaders.add("Location", "http://127.0.0.1/elsewhere")
                    // A length of -1 means the response has no body.
                    exchange.sendResponseHeaders(302, -1)
                }
                else -> {
                    // A body that would fail to parse if it were read.
                    exchange.sendResponseHeaders(404, 8)
                    exchange.responseBody.write("not json".toByteArray())
                }
            }
            exchange.close()
        }
        start()
    }

    private val dispatcher = CallbackDispatcher(
        TransportBackend(
            DataEncoder(
                JsonEncoderConfig(
                    mapOf(Event::class.java to { value: Any, context: JsonEncoderContext ->
                        value as Event
                        // Because ignoreNulls is set, a null note is left out, so Event("start",
                        // null) encodes as {"name":"start"}.
                        context.add("name", value.name).add("note", value.note)
                    }),
                    mapOf(),
                    ignoreNulls = true
                )
            ),
            5000
        ),
        0
    )

    private fun send(path: String, body: Any?) =
        dispatcher.sendRequest(BackendRequest(URL("http://127.0.0.1:${server.address.port}$path"), "key", body))

    @After
    fun stopServer() {
        // Each test instance starts its own server, so each one is stopped at once after its test.
        server.stop(0)
    }

    @Test
    fun uploadSendsGzippedJsonAndReadsTheWait() {
        val response = send("/ok", listOf(Event("start", null)))
        assertEquals(200 to 1500L, response.code to response.waitMillis)
        assertEquals(listOf("[{\"name\":\"start\"}]"), bodies)
        assertEquals(listOf("key"), apiKeys)
    }

    @Test
    fun redirectsAndOtherCodesReturnWithoutAWait() {
        val moved = send("/moved", Event("a", "b"))
        assertEquals(302, moved.code)
        assertEquals(URL("http://127.0.0.1/elsewhere"), moved.redirectUrl)
        val missing = send("/missing", Event("a", null))
        // The test expects a wait of 0 here even though the 404 body is not JSON.
        assertEquals(404 to 0L, missing.code to missing.waitMillis)
    }

    @Test
    fun failuresBecome400Or500() {
        // No encoder is registered for Any, so encoding fails, and the test expects code 400.
        assertEquals(400, send("/ok", Any()).code)
        // The socket is bound and then closed only to obtain a port with no listener, so the
        // connection is refused and code 500 is expected.
        val closedPort = ServerSocket(0).use { it.localPort }
        val request = BackendRequest(URL("http://127.0.0.1:$closedPort/"), null, null)
        assertEquals(500, dispatcher.sendRequest(request).code)
    }
}
