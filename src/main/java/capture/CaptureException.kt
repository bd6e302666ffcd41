/*
 * An Exception that carries a message and an optional underlying cause.
 */
package capture

class CaptureException(message: String, cause: Throwable?) : Exception(message, cause)
