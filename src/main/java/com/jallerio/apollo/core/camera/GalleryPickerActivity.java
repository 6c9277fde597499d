package com.jallerio.apollo.core.camera;

import A.i_2;

import android.os.Bundle;

import c.l_2;

import pick.PickRequest;

import media.ImageMediaType;
import media.PickVisualMediaContract;

import gallery.GalleryResultCallback;

public final class GalleryPickerActivity extends l_2 {
    public final i_2 videoPicker;

    public final i_2 photoPicker;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ImageMediaType mediaType = ImageMediaType.INSTANCE;
        PickRequest request = new PickRequest();
        request.mediaType = mediaType;
        // Runs on every creation, including recreation, so the image-only picker opens each time.
        photoPicker.P(request);
    }

    public GalleryPickerActivity() {
        // Both pickers are created in the constructor, before onCreate; callback index 0 is
        // photos, 1 is videos.
        final var arcPhoto = this.h(new PickVisualMediaContract(0), new GalleryResultCallback(this, 0));
        this.photoPicker = arcPhoto;

        final var arcVideo = this.h(new PickVisualMediaContract(3), new GalleryResultCallback(this, 1));
        this.videoPicker = arcVideo;
    }

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }
}
