/*
 * Drives the gallery picker, which on start asks the system photo picker for images. The picked
 * file's URI comes back as an activity result and is handed to the preview screen before the
 * picker closes. The second test checks that recreating the screen launches no second picker, yet
 * the first pick's result still reaches the new instance.
 */
package com.jallerio.apollo.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.jallerio.apollo.AppTestCase
import com.jallerio.apollo.core.camera.GalleryPickerActivity
import com.jallerio.apollo.core.camera.MediaPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class GalleryPickerActivityTest : AppTestCase() {
    @Test
    fun opensTheImagePickerAndHandsThePickedFileToThePreview() {
        val activity = Robolectric.buildActivity(GalleryPickerActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        val pick = shadow.nextStartedActivityForResult.intent
        // Action and MIME type are joined so that one assertion checks both.
        assertEquals(MediaStore.ACTION_PICK_IMAGES + " image/*", pick.action + " " + pick.type)

        val picked = File(activity.cacheDir, "camera.jpg").apply { writeText("jpeg bytes") }
        shadow.receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val preview = shadow.nextStartedActivity
        assertEquals(MediaPreviewActivity::class.java.name, preview.component!!.className)
        // Compares file contents rather than paths, so the preview may receive the picked file
        // under another path.
        assertEquals("jpeg bytes", File(preview.getStringExtra("file_path")!!).readText())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRecreatedPickerScreenOpensNoSecondPicker() {
        val controller = Robolectric.buildActivity(GalleryPickerActivity::class.java).setup()
        val pick = shadowOf(controller.get()).nextStartedActivityForResult.intent
        controller.recreate()
        val shadow = shadowOf(controller.get())
        assertNull(shadow.nextStartedActivityForResult)

        val picked = File(controller.get().cacheDir, "turned.jpg").apply { writeText("jpeg bytes") }
        // Uses the intent captured before recreation as the request, because the result answers
        // that first pick.
        shadow.receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(MediaPreviewActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }
}
