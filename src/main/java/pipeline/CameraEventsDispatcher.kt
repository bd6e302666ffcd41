/*
 * Holds the numeric id of one camera events dispatcher.
 */
package pipeline

class CameraEventsDispatcher(val id: Long)
