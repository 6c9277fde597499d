/*
 * Robolectric test of the main screen. The URL of a VIEW intent loads in the bridge's WebView when
 * the activity starts, and again when a new intent arrives. Starting the activity also launches
 * PlaybackService. The LoadingWebView shadow gives each client an immediate successful page load.
 */
package com.jallerio.apollo.screens

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jallerio.apollo.AppTestCase
import com.jallerio.apollo.core.player.PlaybackService
import com.jallerio.apollo.mobile.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Pages load at once: the splash waits for the first page, and Robolectric's looper would spin until then. */
@Implements(WebView::class)
class LoadingWebView : ShadowWebView() {
    @Implementation
    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        // Runs the client's callbacks for a successful load, so setup() returns with loading
        // already over.
        performSuccessfulPageLoadClientCallbacks()
    }
}

@Config(shadows = [LoadingWebView::class])
class MainActivityTest : AppTestCase() {
    @Test
    fun viewUrlLoadsInTheBridgeWebViewAtStartAndOnNewIntent() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, view("https://apollo.test/a")).setup()
        val activity = controller.get()
        val web = shadowOf(activity.bridge.webView)
        assertEquals("https://apollo.test/a", web.lastLoadedUrl)
        // The first page has loaded, so the loading state is false.
        assertFalse(activity.loadingState.value)
        assertEquals(PlaybackService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // newIntent delivers the intent to the running activity, which loads the new URL in the
        // same WebView.
        controller.newIntent(view("https://apollo.test/b"))
        assertEquals("https://apollo.test/b", web.lastLoadedUrl)
    }

    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))
}
