/*
 * Hands out a reader's latest image, or null when there is none.
 */
package imaging

interface ImageReaderProxy {
    fun acquireLatestImage(): Any?
}
