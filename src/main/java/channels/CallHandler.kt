/*
 * Handles a channel Call and sends its outcome to the given result.
 */
package channels

interface CallHandler {
    fun onMethodCall(call: Call, result: CallResult)
}
