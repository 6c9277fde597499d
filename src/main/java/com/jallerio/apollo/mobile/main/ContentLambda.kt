package com.jallerio.apollo.mobile.main

import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.jallerio.apollo.mobile.MainActivity

/**
 * MainActivity's Compose content: the bridge's WebView, which loads the URL the activity was opened
 * with, and a progress indicator while a page loads.
 */
class ContentLambda(private val activity: MainActivity, mode: Int) {
    @Composable
    operator fun invoke() {
        Box(Modifier.fillMaxSize()) {
            AndroidView(factory = { context ->
                WebView(context).also { view ->
                    activity.bridge.webView = view
                    activity.intentUrlState.value?.let {
                        activity.loadingState.value = true
                        view.loadUrl(it)
                    }
                }
            }, modifier = Modifier.fillMaxSize())
            if (activity.loadingState.value) CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
    }
}
