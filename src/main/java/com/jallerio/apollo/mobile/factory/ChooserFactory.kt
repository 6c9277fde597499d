package com.jallerio.apollo.mobile.factory

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.jallerio.apollo.mobile.main.ActivityCallback

/** Registers the file chooser's launcher with the activity; its result goes to the callback. */
class ChooserFactory(private val callback: ActivityCallback<ActivityResult>, mode: Int) {
    fun register(activity: ComponentActivity) =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), callback)
}
