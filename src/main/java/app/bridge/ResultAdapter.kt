package app.bridge

import core.ResultCallback
import errors.ErrorUtils
import messaging.MessageReply

// Replies a success as [output] with the value at index 0, and an error as the wrapped error list.
class ResultAdapter(val output: ArrayList<Any?>, val reply: MessageReply, val kind: Int) : ResultCallback {

    override fun success(result: Any?) {
        output.add(0, result)
        reply.reply(output)
    }

    override fun error(error: Throwable?) {
        reply.reply(ErrorUtils.wrapError(error!!))
    }
}
