/*
 * Bridges a WebView file-chooser request to an ActivityResultLauncher, keeping at most one
 * callback waiting for a result.
 */
package com.jallerio.apollo.mobile.chooser

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher

/** The WebView's file chooser, opened through the activity; the picked files go back to the page. */
class ChooserClient(private val launcher: ActivityResultLauncher<Intent>) {
    private var pending: ValueCallback<Array<Uri>>? = null

    fun show(callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
        // A WebView callback must be answered once. An older unanswered callback gets null, which
        // means cancelled, before it is replaced.
        pending?.onReceiveValue(null)
        pending = callback
        launcher.launch(params.createIntent())
        return true
    }

    fun onResult(result: ActivityResult) {
        // parseResult gives null when the user cancels, and the page takes that as no files.
        // Clearing pending stops a second result from reaching the same callback.
        pending?.onReceiveValue(FileChooserParams.parseResult(result.resultCode, result.data))
        pending = null
    }
}
