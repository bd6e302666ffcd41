/*
 * Names the method that one channel call asks for.
 */
package channels

class Call(val method: String)
