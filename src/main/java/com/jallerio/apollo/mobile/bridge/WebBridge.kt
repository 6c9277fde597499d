/*
 * Holds the WebView and wires its callbacks to the page listener, the file-chooser client and the
 * permission client. The lateinit members are read only when a callback runs, not when the view is
 * set. Each must be assigned before the WebView fires its first event of that kind, or that
 * callback throws UninitializedPropertyAccessException.
 */
package com.jallerio.apollo.mobile.bridge

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jallerio.apollo.mobile.chooser.ChooserClient
import com.jallerio.apollo.mobile.factory.ChooserFactory
import com.jallerio.apollo.mobile.permission.PermissionClient
import com.jallerio.apollo.mobile.splash.SplashScreenLegacy

/** Joins the activity's WebView to its page listener, file chooser and permission requests. */
class WebBridge {
    lateinit var chooserFactory: ChooserFactory
    lateinit var pageListener: SplashScreenLegacy
    lateinit var chooser: ChooserClient
    lateinit var permissions: PermissionClient

    /** Setting the WebView hands its page loads, file choosers and permission requests on to the members above. */
    var webView: WebView? = null
        set(view) {
            field = view
            // Setting null stores it and returns without touching the previous view's clients.
            view ?: return
            // JavaScript and DOM storage are turned on for every WebView set here.
            view.settings.javaScriptEnabled = true
            view.settings.domStorageEnabled = true
            view.webViewClient = object : WebViewClient() {
                // onPageStarted passes true and onPageFinished passes false, which
                // SplashScreenLegacy copies into the activity's loadingState.
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = pageListener.onPageLoading(true)

                override fun onPageFinished(view: WebView, url: String?) = pageListener.onPageLoading(false)
            }
            view.webChromeClient = object : WebChromeClient() {
                // The chooser returns true, which tells the WebView that the callback will be
                // answered later.
                override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams) =
                    chooser.show(callback, params)

                override fun onPermissionRequest(request: PermissionRequest) = permissions.request(request)
            }
        }
}
