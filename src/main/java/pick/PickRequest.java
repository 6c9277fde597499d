package pick;

import media.ImageMediaType;

/** What GalleryPickerActivity's picker is asked for: the media type to show (images and videos when null). */
public final class PickRequest {
    public ImageMediaType mediaType;
}
