// Stand-in for the messaging SDK's push-token manager.
package com.braze.managers

import com.google.android.gms.tasks.Task

class b0 {
    var token: Any? = null

    companion object {
        // Keeps a successful task's result as the manager's token; a failed task leaves it.
        fun a(manager: b0?, task: Task<Any?>) {
            if (task.isSuccessful) {
                manager?.token = task.result
            }
        }
    }
}
