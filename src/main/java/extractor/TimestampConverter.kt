/*
 * Maps a time given in microseconds onto the target timeline.
 */
package extractor

interface TimestampConverter {
    fun toTargetTime(timeUs: Long): Long
}
