/*
 * Receives either a successful result or an error, and either may be null.
 */
package core

interface ResultCallback {
    fun success(result: Any?)

    fun error(error: Throwable?)
}
