/*
 * Holds a status code and description, both null until they are set.
 */
package app.bridge

class StatusMessage {
    var code: String? = null
    var description: String? = null
}
