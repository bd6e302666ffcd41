/*
 * Parses a JSON response object. It takes the first nextRequestWaitMillis field as the wait time
 * and skips every other field before that one.
 */
package model

import android.util.JsonReader
import java.io.IOException
import java.io.Reader

class ServerResponse(val waitMillis: Long) {

    companion object {
        // Reads nextRequestWaitMillis from the response object; nextLong also takes a numeric
        // string.
        @Throws(IOException::class)
        fun fromReader(reader: Reader): ServerResponse {
            val json = JsonReader(reader)
            json.beginObject()
            while (json.hasNext()) {
                if (json.nextName() == "nextRequestWaitMillis") {
                    return ServerResponse(json.nextLong())
                }
                json.skipValue()
            }
            // Reached when the object ends without that field, so an empty object also throws
            // here.
            throw IOException("Response is missing nextRequestWaitMillis")
        }
    }
}
