/*
 * Attaches a completer and returns a value that each implementation chooses.
 */
package concurrent

interface FutureResolver {
    fun attach(completer: FutureCompleter): Any?
}
