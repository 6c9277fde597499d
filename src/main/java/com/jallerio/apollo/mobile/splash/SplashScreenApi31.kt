package com.jallerio.apollo.mobile.splash

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.jallerio.apollo.mobile.MainActivity

/** Keeps the splash screen (androidx core-splashscreen) up while the first page loads. */
open class SplashScreenApi31(protected val activity: MainActivity) {
    fun install() = activity.installSplashScreen().setKeepOnScreenCondition { activity.loadingState.value }
}
