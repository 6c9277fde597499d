/*
 * Routes MainActivity's registered activity results by index to the bridge's chooser client or
 * permission client.
 */
package com.jallerio.apollo.mobile.main

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.jallerio.apollo.mobile.MainActivity

/** MainActivity's activity results: index 0 the file chooser's, 1 the WebView's permission request's. */
class ActivityCallback<T>(private val activity: MainActivity, private val index: Int) : ActivityResultCallback<T> {
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: T) {
        // Only index 0 goes to the chooser. Any other index is treated as a permission result map.
        if (index == 0) activity.bridge.chooser.onResult(result as ActivityResult)
        else activity.bridge.permissions.onResult(result as Map<String, Boolean>)
    }
}
