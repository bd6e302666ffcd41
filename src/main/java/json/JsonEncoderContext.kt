/*
 * Writes values as JSON to a Writer through Android's JsonWriter. encode writes null, strings,
 * numbers and booleans as scalars, maps as objects and collections as arrays. It handles any other
 * value by its exact class: first an object encoder, then a value encoder, then the fallback.
 * Object encoders call add for each field, and add recurses into encode, so nested values of any
 * depth come out in order.
 */
package json

import android.util.JsonWriter
import java.io.Writer

class JsonEncoderContext(
    val writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: (Any, JsonEncoderContext) -> Unit,
    private val ignoreNulls: Boolean
) {
    private val json = JsonWriter(writer)

    fun encode(value: Any?): JsonEncoderContext {
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Number -> json.value(value)
            is Boolean -> json.value(value)
            is Map<*, *> -> {
                json.beginObject()
                for ((name, field) in value) {
                    // Map keys are written with toString, so the key 1 becomes the name "1".
                    add(name.toString(), field)
                }
                json.endObject()
            }
            is Collection<*> -> {
                json.beginArray()
                for (item in value) {
                    encode(item)
                }
                json.endArray()
            }
            else -> {
                // Lookup uses the exact class, so a subclass without its own entry goes to the
                // fallback.
                val objectEncoder = objectEncoders[value.javaClass]
                val valueEncoder = valueEncoders[value.javaClass]
                if (objectEncoder != null) {
                    json.beginObject()
                    objectEncoder(value, this)
                    json.endObject()
                } else if (valueEncoder != null) {
                    // The value encoder's output is encoded again, so it can be any type this
                    // method handles.
                    encode(valueEncoder(value))
                } else {
                    fallbackEncoder(value, this)
                }
            }
        }
        return this
    }

    // Adds one field to the object being encoded. A null is left out when ignoreNulls is set.
    fun add(name: String, value: Any?): JsonEncoderContext {
        if (value == null && ignoreNulls) {
            return this
        }
        json.name(name)
        return encode(value)
    }

    // Flushes what was written and leaves the writer open: closing the JsonWriter would close it
    // too.
    fun close() {
        json.flush()
    }
}
