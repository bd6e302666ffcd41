/*
 * Supplies a time as a long, and EventStore defaults it to System.currentTimeMillis.
 */
package persistence

fun interface Clock {
    fun getTime(): Long
}
