/*
 * Holds a Runnable and runs it each time complete is called.
 */
package actions

class PendingAction(val action: Runnable) {
    fun complete() {
        action.run()
    }
}
