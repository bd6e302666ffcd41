package common

import app.bridge.SizeMessage

// Keeps the last arguments it was given.
class SizeHandler {
    var applied: List<Any?>? = null

    fun apply(id: Long?, size: SizeMessage?, third: Long?) {
        applied = listOf(id, size, third)
    }
}
