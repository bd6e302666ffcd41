/*
 * Identifies a transport by its backend name, and equal names give equal contexts.
 */
package transport

data class TransportContext(val backendName: String)
