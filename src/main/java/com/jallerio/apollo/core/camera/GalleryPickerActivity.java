package com.jallerio.apollo.core.camera;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import pick.PickRequest;

import media.ImageMediaType;
import media.PickVisualMediaContract;

import gallery.GalleryResultCallback;

public final class GalleryPickerActivity extends ComponentActivity {
    public final ActivityResultLauncher videoPicker;

    public final ActivityResultLauncher photoPicker;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ImageMediaType mediaType = ImageMediaType.INSTANCE;
        PickRequest request = new PickRequest();
        request.mediaType = mediaType;
        // Opens the image-only picker on the first creation only; after a recreation the picker
        // already open delivers its result to the restored launcher.
        if (bundle == null) photoPicker.launch(request);
    }

    public GalleryPickerActivity() {
        // Both pickers are created in the constructor, before onCreate; callback index 0 is
        // photos, 1 is videos.
        final var arcPhoto = this.registerForActivityResult(new PickVisualMediaContract(0), new GalleryResultCallback(this, 0));
        this.photoPicker = arcPhoto;

        final var arcVideo = this.registerForActivityResult(new PickVisualMediaContract(3), new GalleryResultCallback(this, 1));
        this.videoPicker = arcVideo;
    }

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }
}
