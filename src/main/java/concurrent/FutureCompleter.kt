package concurrent

import java.util.concurrent.CompletableFuture

// Completes [future], once, with a value or an error.
class FutureCompleter {
    val future = CompletableFuture<Any?>()

    fun set(value: Any?) {
        future.complete(value)
    }

    fun setException(error: Throwable) {
        future.completeExceptionally(error)
    }
}
