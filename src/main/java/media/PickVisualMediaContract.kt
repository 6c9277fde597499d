package media

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import pick.PickRequest

/** androidx's photo picker contract for a PickRequest; the result is the picked item's Uri, or null. */
class PickVisualMediaContract(mode: Int) : ActivityResultContract<PickRequest, Uri?>() {
    private val picker = PickVisualMedia()

    override fun createIntent(context: Context, input: PickRequest): Intent =
        picker.createIntent(context, PickVisualMediaRequest(input.mediaType?.type ?: PickVisualMedia.ImageAndVideo))

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? = picker.parseResult(resultCode, intent)
}
