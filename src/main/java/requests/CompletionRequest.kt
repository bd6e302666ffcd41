package requests

import concurrent.FutureCompleter

class CompletionRequest {
    var completer: FutureCompleter? = null

    // Hands the result on to the attached completer.
    fun complete(result: Any?) {
        completer?.set(result)
    }
}
