package app.bridge

// Keeps the latest size of each surface by its id.
class SurfaceApi {
    val sizes = HashMap<Long, SurfaceSize>()

    fun resize(id: Long, size: SurfaceSize) {
        sizes[id] = size
    }
}
