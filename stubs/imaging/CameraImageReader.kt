// Stand-in for the camera's image reader: holds the images the camera has produced.
package imaging

class CameraImageReader : ImageReaderProxy {
    val images = ArrayList<Any>()

    // The newest image, dropping the older ones, or null when there is none.
    override fun acquireLatestImage(): Any? {
        val latest = images.lastOrNull()
        images.clear()
        return latest
    }
}
