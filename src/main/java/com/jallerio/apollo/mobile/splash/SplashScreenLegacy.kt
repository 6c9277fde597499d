package com.jallerio.apollo.mobile.splash

import com.jallerio.apollo.mobile.MainActivity

/** Before API 31 core-splashscreen draws the splash itself; also the bridge's page listener, so the splash goes once the page has loaded. */
class SplashScreenLegacy(activity: MainActivity) : SplashScreenApi31(activity) {
    fun onPageLoading(loading: Boolean) {
        activity.loadingState.value = loading
    }
}
