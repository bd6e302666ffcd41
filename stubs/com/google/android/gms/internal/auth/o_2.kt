// Stand-in for the Play services shared background executor.
package com.google.android.gms.internal.auth

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object o_2 {
    private val executor = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

    fun I(): Executor = executor
}
