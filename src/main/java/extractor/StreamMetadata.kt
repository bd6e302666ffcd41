/*
 * Holds a stream's sample rate and its total number of samples.
 */
package extractor

class StreamMetadata(val sampleRate: Int, val totalSamples: Long)
