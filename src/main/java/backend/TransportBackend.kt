/*
 * Pairs a data encoder with the read timeout used for requests.
 */
package backend

import encoding.DataEncoder

class TransportBackend(val encoder: DataEncoder, val readTimeout: Int)
