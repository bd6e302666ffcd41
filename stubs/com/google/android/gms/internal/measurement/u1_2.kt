// Stand-in for the Play services runtime logger: logs under "TRuntime." + tag.
package com.google.android.gms.internal.measurement

import android.util.Log

object u1_2 {
    // Logs a warning with its error.
    fun k(tag: String, message: String, error: Throwable?) {
        Log.w("TRuntime.$tag", message, error)
    }

    // Logs a debug line formatted with one argument.
    fun j(tag: String, format: String, arg: Any?) {
        Log.d("TRuntime.$tag", String.format(format, arg))
    }
}
