/*
 * Receives the result of a reply, which may be null.
 */
package channels

interface ReplyCallback {
    fun onReply(result: Any?)
}
