package com.jallerio.apollo.mobile.request

import androidx.activity.result.contract.ActivityResultContracts
import com.jallerio.apollo.mobile.MainActivity
import com.jallerio.apollo.mobile.chooser.ChooserClient
import com.jallerio.apollo.mobile.main.ActivityCallback
import com.jallerio.apollo.mobile.permission.PermissionClient

/** Registers the WebView's file chooser (through the bridge's chooserFactory) and permission requests with the activity. */
class RequestBuilder(activity: MainActivity, callback: ActivityCallback<Map<String, Boolean>>) {
    val chooser = ChooserClient(activity.bridge.chooserFactory.register(activity))
    val permissions = PermissionClient(
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), callback),
    )
}
