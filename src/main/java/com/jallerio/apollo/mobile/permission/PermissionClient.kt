/*
 * Turns a WebView PermissionRequest into Android runtime permissions and launches the system
 * prompt. It then grants back only the web resources whose mapped permission came back true.
 */
package com.jallerio.apollo.mobile.permission

import android.Manifest
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher

/** The WebView's permission requests, asked of the user through the activity; only granted resources are granted. */
class PermissionClient(private val launcher: ActivityResultLauncher<Array<String>>) {
    private var pending: PermissionRequest? = null

    fun request(request: PermissionRequest) {
        // A request that is still waiting is denied, so every request gets exactly one answer.
        pending?.deny()
        pending = request
        // Resources without a mapping are dropped. For example, a request for video capture plus
        // an unmapped resource prompts only for CAMERA.
        launcher.launch(request.resources.mapNotNull { ANDROID[it] }.toTypedArray())
    }

    fun onResult(granted: Map<String, Boolean>) {
        val request = pending ?: return
        pending = null
        val resources = request.resources.filter { granted[ANDROID[it]] == true }
        // If nothing was granted, the whole request is denied instead of granting an empty array.
        if (resources.isEmpty()) request.deny() else request.grant(resources.toTypedArray())
    }

    private companion object {
        val ANDROID = mapOf(
            PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
            PermissionRequest.RESOURCE_AUDIO_CAPTURE to Manifest.permission.RECORD_AUDIO,
        )
    }
}
