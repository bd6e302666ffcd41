/*
 * Bundles a target URL, an optional API key and a request body.
 */
package backend

import java.net.URL

class BackendRequest(val url: URL, val apiKey: String?, val body: Any?)
