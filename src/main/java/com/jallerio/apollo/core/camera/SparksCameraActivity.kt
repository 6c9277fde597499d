/*
 * Shows a full-screen CameraX preview with three buttons: flip the lens, toggle a Rec/Stop label,
 * and close. The Compose screen creates a PreviewView inside the AndroidView factory, stores it in
 * a shared field, and calls bindCamera. bindCamera waits for the process camera provider, then
 * binds a Preview use case to this activity's lifecycle using the lens chosen at that moment.
 * Flipping changes lensFacing and calls bindCamera again, which unbinds everything before
 * rebinding. onCreate sets the content first and only asks for camera and microphone permissions
 * when at least one is missing.
 */
package com.jallerio.apollo.core.camera

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat

/**
 * Full-screen camera preview with a bottom control row. Camera and microphone
 * permissions are requested on start when they are not granted yet.
 */
class SparksCameraActivity : ComponentActivity() {

    private var cameraProviderState: Any? = null
    private var cameraSettings: Any? = null

    /**
     * Written by the AndroidView factory and read by bindCamera. It stays null until the factory
     * has run.
     */
    @Volatile private var previewView: PreviewView? = null

    /**
     * bindCamera reads this inside its listener, not when it is called, so the lens in effect is
     * the value at the time the provider future completes.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    private val singlePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    @Composable
    fun CameraScreen() {
        // `remember` keeps the flag across recompositions, so the label does not reset to Rec when
        // the screen redraws.
        val isRecording = remember { mutableStateOf(false) }

        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // The factory runs only when the view is first created, so this is the only place the
            // initial binding happens; later bindings come from the flip button.
            AndroidView(
                factory = { viewContext ->
                    PreviewView(viewContext).also {
                        previewView = it
                        bindCamera()
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(24.dp).align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back becomes front, and any other value becomes back. For example, two taps from
                // LENS_FACING_BACK give FRONT and then BACK again.
                Button(onClick = {
                    lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                        CameraSelector.LENS_FACING_FRONT
                    } else {
                        CameraSelector.LENS_FACING_BACK
                    }
                    bindCamera()
                }) {
                    Text("Flip")
                }
                // This button only flips the remembered flag, which switches the label between Rec
                // and Stop.
                Button(
                    onClick = { isRecording.value = !isRecording.value },
                    modifier = Modifier.size(80.dp),
                    shape = CircleShape,
                ) {
                    Text(if (isRecording.value) "Stop" else "Rec")
                }
                Button(onClick = { finish() }) {
                    Text("Close")
                }
            }
        }
    }

    // Binds the camera once the preview view exists and the provider future completes.
    fun bindCamera() {

        // Returns without binding when the preview view has not been created yet.
        val view = previewView ?: return
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor because CameraX binding must happen on the main
        // thread. By then the future is complete, so `get()` does not wait.
        cameraProviderFuture.addListener({
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(view.surfaceProvider)
            val cameraProvider = cameraProviderFuture.get()
            // Removes the previous binding so a flip replaces the old lens instead of adding a
            // second use case to the same lifecycle.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(this, CameraSelector.Builder().requireLensFacing(lensFacing).build(), preview)
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CameraScreen()
        }
        val required = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        // If camera is granted and audio is not, `missing` holds only RECORD_AUDIO, and only that
        // permission is requested.
        val missing = required.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) permissionLauncher.launch(missing.toTypedArray())
    }
}
