/*
 * A call result that receives either a success value or a not-implemented answer.
 */
package results

import channels.CallResult

interface ResultReply : CallResult {
    fun success(result: Any?)

    fun notImplemented()
}
