package capture

import imaging.ImageReaderProxy

class QueuedImageReader {
    val lock = Any()
    var pendingImages = 0
    val queue = ArrayList<Any>()

    // Queues the reader's latest image, if it has one.
    fun process(imageReader: ImageReaderProxy) {
        val image = imageReader.acquireLatestImage() ?: return
        synchronized(lock) {
            queue.add(image)
        }
    }
}
