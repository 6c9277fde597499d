package com.jallerio.apollo.mobile.main

import com.jallerio.apollo.mobile.MainActivity
import com.jallerio.apollo.mobile.launcher.LauncherHelper

/** Work done after MainActivity's creation: sets its launcherHelper. */
class ScheduleTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.launcherHelper = LauncherHelper()
    }
}
