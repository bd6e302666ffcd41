package json

import encoding.EncoderException

// Maps from a class to its encoder: an object encoder adds the fields of a value through the
// context, a value encoder gives the value that stands for it.
class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    val fallbackEncoder: (Any, JsonEncoderContext) -> Unit = { value, _ ->
        throw EncoderException("Couldn't find encoder for type " + value.javaClass.canonicalName)
    },
    val ignoreNulls: Boolean
)
