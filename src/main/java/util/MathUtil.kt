package util

object MathUtil {
    // The value limited to the range min..max.
    fun constrain(value: Long, min: Long, max: Long): Long {
        return if (value < min) min else if (value > max) max else value
    }
}
