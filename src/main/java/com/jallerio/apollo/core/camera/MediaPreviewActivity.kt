/*
 * Shows a Compose screen for a file path passed in the launching intent, where the user types two
 * values, compares them and then returns a result. A missing or blank "file_path" extra finishes
 * the activity as cancelled before any content is set. Form keeps both fields, the match flag and
 * the error text in remembered state, which the Compare button updates. Continue always finishes
 * with RESULT_OK, whatever the comparison showed.
 */
package com.jallerio.apollo.core.camera

import android.app.Activity
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.io.File

class MediaPreviewActivity : ComponentActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // orEmpty turns a missing extra into an empty string, so the blank check below covers both
        // an absent and a blank path.
        val filePath = intent.getStringExtra("file_path").orEmpty()

        if (filePath.isBlank()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            // Returning here keeps setContent from running after finish.
            return
        }

        setContent {
            // Only the file's name is used by the form, and nothing is read from the file.
            Form(File(filePath))
        }
    }

    @Composable
    fun Form(file: File) {
        // remember keeps these values across recompositions of Form.
        val fieldA = remember { mutableStateOf<String>("") }
        val fieldB = remember { mutableStateOf<String>("") }
        val matched = remember { mutableStateOf<Boolean>(false) }
        val errorMsg = remember { mutableStateOf<String?>(null) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
        ) {

            Text("Preview ${file.name}")

            TextField(
                value = fieldA.value,
                onValueChange = { newValue: String -> fieldA.value = newValue },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Tap this") }
            )

            TextField(
                value = fieldB.value,
                onValueChange = { newValue: String -> fieldB.value = newValue },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Tap this") }
            )

            // The error line appears only while errorMsg is non-null.
            errorMsg.value?.let {
                Text("Error: $it")
            }

            // Two empty fields count as a match, so pressing Compare at the start sets matched and
            // clears the fields. Once matched is true nothing resets it, and the button stays
            // disabled. For example, "a" against "b" shows the error and leaves the button
            // enabled.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = !matched.value,
                onClick = {
                    val mismatch = fieldA.value != fieldB.value
                    matched.value = !mismatch
                    if (mismatch) {
                        errorMsg.value = "Value don't match"
                    } else {
                        errorMsg.value = null
                        fieldA.value = ""
                        fieldB.value = ""
                    }
                },
            ) {
                Text("Compare")
            }

            // Continue does not check matched.
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    setResult(Activity.RESULT_OK)
                    finish()
                },
            ) {
                Text("Continue")
            }

        }
    }
}
