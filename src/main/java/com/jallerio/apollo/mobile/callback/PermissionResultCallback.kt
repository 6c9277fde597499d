package com.jallerio.apollo.mobile.callback

import android.util.Log
import androidx.activity.result.ActivityResultCallback

/** Result of the notification permission request: nothing depends on it, it is only logged. */
class PermissionResultCallback(private val mode: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        Log.d("MainActivity", "permission request $mode granted=$result")
    }
}
