package media

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

/** Images only: androidx's PickVisualMedia.ImageOnly. */
object ImageMediaType {
    val type: PickVisualMedia.VisualMediaType get() = PickVisualMedia.ImageOnly
}
