package com.jallerio.apollo.mobile.main

import android.app.Activity

/** Window settings of API 27 and newer. */
object WindowHelper {
    fun configure(activity: Activity) {
        activity.setShowWhenLocked(true)
    }
}
