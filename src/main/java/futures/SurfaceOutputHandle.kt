package futures

import concurrent.FutureCompleter

class SurfaceOutputHandle {
    var closeCompleter: FutureCompleter? = null

    // Closing completes the close future with null.
    fun close() {
        closeCompleter?.set(null)
    }
}
