package gallery

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import com.jallerio.apollo.core.camera.MediaPreviewActivity
import java.io.File

/**
 * The picked image (index 0) or video (index 1) is copied into the cache folder and its path handed on to
 * MediaPreviewActivity's "file_path"; the picker screen then closes, picked or not.
 */
class GalleryResultCallback(private val activity: ComponentActivity, private val index: Int) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(result: Uri?) {
        if (result != null) {
            val file = File(activity.cacheDir, if (index == 0) "picked_image.jpg" else "picked_video.mp4")
            activity.contentResolver.openInputStream(result)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            activity.startActivity(Intent(activity, MediaPreviewActivity::class.java).putExtra("file_path", file.path))
        }
        activity.finish()
    }
}
