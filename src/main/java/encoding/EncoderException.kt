/*
 * Unchecked exception that carries a message about an encoding failure.
 */
package encoding

class EncoderException(message: String) : RuntimeException(message)
