/*
 * Is told when a reader has an image ready to acquire.
 */
package imaging

interface ImageAvailableListener {
    fun onImageAvailable(imageReader: ImageReaderProxy)
}
