/*
 * A block of work that runs and returns a result, which may be null.
 */
package synchronization

interface GuardedSection {
    fun execute(): Any?
}
