/*
 * A RuntimeException that carries a string code and any details besides its message.
 */
package maps

class MapsError(val code: String, message: String?, val details: Any?) : RuntimeException(message)
