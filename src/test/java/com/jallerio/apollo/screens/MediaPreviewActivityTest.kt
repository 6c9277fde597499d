/*
 * Robolectric and Compose test of the media preview screen. Without a file path it finishes at
 * once with RESULT_CANCELED. With a path it shows the file name, compares two text fields on
 * Compare, and returns RESULT_OK on Continue.
 */
package com.jallerio.apollo.screens

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.jallerio.apollo.AppTestCase
import com.jallerio.apollo.core.camera.MediaPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MediaPreviewActivityTest : AppTestCase() {
    /**
     * An empty rule finds the Compose content of activities the test launches itself, here through
     * ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun blankPathCancelsCompareChecksTheFieldsContinueIsOk() {
        val blank = Robolectric.buildActivity(MediaPreviewActivity::class.java).setup().get()
        assertTrue(blank.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).resultCode)

        // Launched for a result, so scenario.result holds the code set on Continue.
        val scenario = ActivityScenario.launchActivityForResult<MediaPreviewActivity>(
            Intent(app, MediaPreviewActivity::class.java).putExtra("file_path", "/sdcard/clip.mp4"),
        )
        compose.onNodeWithText("Preview clip.mp4").assertExists()
        // There are two text fields, taken in tree order: the first gets "a" and the second gets
        // "b".
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("a")
        fields[1].performTextInput("b")
        compose.onNodeWithText("Compare").performClick()
        compose.onNodeWithText("Error: Value don't match").assertExists()
        fields[1].performTextReplacement("a")
        // With matching values the error goes away and Compare is disabled.
        compose.onNodeWithText("Compare").performClick().assertIsNotEnabled()
        compose.onNodeWithText("Error: Value don't match").assertDoesNotExist()
        compose.onNodeWithText("Continue").performClick()
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
    }
}
