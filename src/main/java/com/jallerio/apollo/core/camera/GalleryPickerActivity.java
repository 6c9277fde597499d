/*
 * Opens the system photo picker limited to images when the activity is first created, and routes
 * the result to a GalleryResultCallback bound to this activity. Both picker launchers are
 * registered in the constructor, each with its own callback that receives the activity and the
 * value 0 or 1.
 */
package com.jallerio.apollo.core.camera;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import gallery.GalleryResultCallback;

public final class GalleryPickerActivity extends ComponentActivity {
    public final ActivityResultLauncher<PickVisualMediaRequest> videoPicker;

    public final ActivityResultLauncher<PickVisualMediaRequest> photoPicker;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        // Opens the image-only picker on the first creation only; after a recreation the picker
        // already open delivers its result to the restored launcher.
        if (bundle == null) photoPicker.launch(request);
    }

    public GalleryPickerActivity() {
        // Registering in the constructor is required, because AndroidX rejects launchers
        // registered once the activity has started.
        this.photoPicker = this.registerForActivityResult(new PickVisualMedia(), new GalleryResultCallback(this, 0));

        this.videoPicker = this.registerForActivityResult(new PickVisualMedia(), new GalleryResultCallback(this, 1));
    }

    public static final int DEFAULT_MODE = 0;
}
