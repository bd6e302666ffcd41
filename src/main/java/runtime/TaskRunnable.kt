package runtime

import common.FetchTask
import concurrent.FutureCompleter

class TaskRunnable(val kind: Int, val target: Any?, val completer: FutureCompleter) : Runnable {

    // Kind 20 runs the fetch and completes the completer with its result, or exceptionally when
    // it throws.
    override fun run() {
        if (kind == 20) {
            try {
                completer.set((target as FetchTask).fetch.call())
            } catch (e: Exception) {
                completer.setException(e)
            }
        }
    }
}
