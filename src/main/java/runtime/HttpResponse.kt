/*
 * Holds a status code, an optional redirect URL and a wait time in milliseconds.
 */
package runtime

import java.net.URL

class HttpResponse(val code: Int, val redirectUrl: URL?, val waitMillis: Long)
