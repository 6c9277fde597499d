/*
 * Robolectric and Compose test of the CameraX camera screen. It registers a back and a front
 * camera with the shadow CameraManager, grants camera and audio permissions, launches the screen
 * and waits for the camera provider. It then checks that the back lens is bound first and that
 * Flip binds the front one. It also checks that Rec turns into Stop and back, and that Close
 * finishes the activity.
 */
package com.jallerio.apollo.screens

import android.Manifest
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.jallerio.apollo.AppTestCase
import com.jallerio.apollo.core.camera.SparksCameraActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

class SparksCameraActivityTest : AppTestCase() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun flipRebindsTheOtherLensRecTogglesCloseFinishes() {
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        // Each camera's ID is its lens-facing constant as text.
        listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEach { facing ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
                // A size within Robolectric's display, as the preview's size is.
                val sizes = StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, Size(320, 240))
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
            }
            cameras.addCamera("$facing", characteristics)
        }
        // Granted before launch, so the screen starts with both permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val scenario = ActivityScenario.launch(SparksCameraActivity::class.java)
        val future = ProcessCameraProvider.getInstance(app)
        // getInstance returns a future, and the test waits up to 10 seconds for the provider
        // before querying cameras.
        compose.waitUntil(10000) { future.isDone }
        // A lens counts as closed only when its state is CLOSED; a state with no value yet is not.
        fun closed(lens: CameraSelector) = future.get().getCameraInfo(lens).cameraState.value?.type == CameraState.Type.CLOSED
        // Polls for up to 5 seconds, idling the main looper each time: bound(false) waits for the
        // back camera to be not closed and the front closed, and bound(true) waits for the
        // reverse.
        fun bound(front: Boolean) = compose.waitUntil(5000) {
            idle()
            closed(CameraSelector.DEFAULT_FRONT_CAMERA) != front && closed(CameraSelector.DEFAULT_BACK_CAMERA) == front
        }
        bound(front = false)
        compose.onNodeWithText("Flip").performClick()
        bound(front = true)
        compose.onNodeWithText("Rec").performClick()
        compose.onNodeWithText("Stop").performClick()
        compose.onNodeWithText("Rec").assertExists()
        compose.onNodeWithText("Close").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
