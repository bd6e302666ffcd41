package app.bridge

// Keeps the last bounds it was given, in the order left, top, right, bottom.
class BoundsHandler {
    var bounds: List<Long?>? = null

    fun update(left: Long?, top: Long?, right: Long?, bottom: Long?) {
        bounds = listOf(left, top, right, bottom)
    }
}
