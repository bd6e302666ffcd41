/*
 * Passes each set value on to the attached completer, and does nothing while none is attached.
 */
package futures

import concurrent.FutureCompleter

class SettableResult {
    var completer: FutureCompleter? = null

    fun set(value: Any?) {
        completer?.set(value)
    }
}
