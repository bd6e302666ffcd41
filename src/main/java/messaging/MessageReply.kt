/*
 * Single-method interface that sends one reply value, which may be null.
 */
package messaging

fun interface MessageReply {
    fun reply(reply: Any?)
}
