// Stand-in for the platform job scheduler: records the attempt scheduled for each context.
package scheduling

import transport.TransportContext

class WorkScheduler {
    val attempts = HashMap<TransportContext, Int>()

    // An existing schedule is kept unless forced.
    fun schedule(context: TransportContext, attemptNumber: Int, force: Boolean) {
        if (force || context !in attempts) {
            attempts[context] = attemptNumber
        }
    }
}
