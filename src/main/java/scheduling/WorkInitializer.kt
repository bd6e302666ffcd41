/*
 * Pairs the EventStore with the WorkScheduler used to schedule work.
 */
package scheduling

import persistence.EventStore

class WorkInitializer(val store: EventStore, val scheduler: WorkScheduler)
