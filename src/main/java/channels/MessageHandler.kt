/*
 * Handles an incoming channel message and answers it through the given reply.
 */
package channels

import messaging.MessageReply

interface MessageHandler {
    fun onMessage(message: Any?, reply: MessageReply)
}
