/*
 * Holds the EventStore that the upload work runs against.
 */
package scheduling

import persistence.EventStore

class Uploader(val store: EventStore)
