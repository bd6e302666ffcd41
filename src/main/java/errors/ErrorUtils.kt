package errors

import android.util.Log
import maps.MapsError

object ErrorUtils {
    // A MapsError keeps its own code and details; any other error is described by its class,
    // text and stack trace.
    fun wrapError(exception: Throwable): MutableList<Any?> {
        if (exception is MapsError) {
            return mutableListOf(exception.code, exception.message, exception.details)
        }
        return mutableListOf(exception.javaClass.simpleName, exception.toString(), Log.getStackTraceString(exception))
    }
}
