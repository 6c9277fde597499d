package com.jallerio.apollo.mobile

import android.os.Handler
import android.os.Looper

/** Runs a task on the main thread once the current work (the activity's creation) is done. */
object Scheduler {
    fun run(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }
}
