// Stand-in for the Play services task: a task that has already finished, with a result or an
// exception.
package com.google.android.gms.tasks

class Task<T>(private val result: T?, private val exception: Exception?) {
    // Whether the task succeeded.
    fun l(): Boolean = exception == null

    // The task's result.
    fun h(): T? = result

    // The task's exception.
    fun g(): Exception? = exception
}
