/*
 * Pairs an id with the exception that a failed capture raised.
 */
package pipeline

class CaptureError(val id: Long, val exception: Throwable)
