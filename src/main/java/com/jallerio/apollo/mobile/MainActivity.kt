/*
 * Hosts the app's one Compose screen. It reads a view URL from the launch intent into observable
 * state, then wires a WebBridge with chooser, permission and page-listener objects before setting
 * content. On create it picks a splash implementation by API level, lets the window show over the
 * lock screen, asks for notification permission on API 33+ when missing, starts PlaybackService
 * and hands a ScheduleTask to Scheduler. Later view intents are loaded straight into the bridge's
 * web view, if one is attached, and do not touch intentUrlState.
 */
package com.jallerio.apollo.mobile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import com.jallerio.apollo.core.player.PlaybackService
import com.jallerio.apollo.mobile.bridge.WebBridge
import com.jallerio.apollo.mobile.callback.PermissionResultCallback
import com.jallerio.apollo.mobile.factory.ChooserFactory
import com.jallerio.apollo.mobile.launcher.LauncherHelper
import com.jallerio.apollo.mobile.main.ActivityCallback
import com.jallerio.apollo.mobile.main.ContentLambda
import com.jallerio.apollo.mobile.main.ScheduleTask
import com.jallerio.apollo.mobile.main.WindowHelper
import com.jallerio.apollo.mobile.request.RequestBuilder
import com.jallerio.apollo.mobile.splash.SplashScreenApi31
import com.jallerio.apollo.mobile.splash.SplashScreenLegacy

class MainActivity : ComponentActivity() {
    lateinit var launcherHelper: LauncherHelper
    lateinit var bridge: WebBridge
    val loadingState = mutableStateOf(false)
    val intentUrlState = mutableStateOf<String?>(null)
    /**
     * Registered in a property initializer because activity-result launchers must be registered
     * before the activity reaches STARTED; launching from onCreate is then allowed.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultCallback(8))

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read once and reused for the three API-level checks below.
        val sdkInt = Build.VERSION.SDK_INT
        // Install the splash screen before super.onCreate
        (if (sdkInt >= Build.VERSION_CODES.S) SplashScreenApi31(this) else SplashScreenLegacy(this)).install()

        super.onCreate(savedInstanceState)

        // URL the activity was opened with, if any
        val launchIntent = intent
        // Only ACTION_VIEW yields a URL: a launcher tap (ACTION_MAIN) or a view intent without
        // data leaves the state null.
        intentUrlState.value = if (launchIntent != null && launchIntent.action == Intent.ACTION_VIEW) {
            launchIntent.data?.toString()
        } else {
            null
        }

        // Allow the activity to show over the lock screen
        if (sdkInt >= Build.VERSION_CODES.O_MR1) {
            WindowHelper.configure(this)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }

        // WebBridge setup
        bridge = WebBridge()
        // Stays null until assigned elsewhere; the safe call in onNewIntent skips loading while it
        // is null.
        bridge.webView = null
        bridge.chooserFactory = ChooserFactory(ActivityCallback(this, 0), 2)
        bridge.pageListener = SplashScreenLegacy(this)

        // The builder supplies both the chooser and permissions objects, which are copied onto the
        // bridge.
        val requestInput = RequestBuilder(this, ActivityCallback(this, 1))
        bridge.chooser = requestInput.chooser
        bridge.permissions = requestInput.permissions

        // Notification permission is a runtime permission from API 33 on
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Does not block; the user's answer arrives later in PermissionResultCallback.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Start PlaybackService
        startService(Intent(this, PlaybackService::class.java))

        Scheduler.run(ScheduleTask(this))

        setContent {
            ContentLambda(this@MainActivity, 0).invoke()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Makes later reads of intent return this intent instead of the original launch one.
        setIntent(intent)

        // extract url from intent
        val url = if (intent.action == Intent.ACTION_VIEW) {
            intent.data?.toString()
        } else {
            null
        }

        // Non-view intents and view intents without data are ignored.
        if (url == null) return

        bridge.webView?.loadUrl(url)
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
