/*
 * Lists the image MIME types the picker can filter on, each constant carrying its MIME string;
 * ofAll() returns every constant as a new EnumSet.
 */
package com.norlevex.wistomapp.widget.photopicker;

import java.util.EnumSet;
import java.util.Set;

/**
 * The image types the picker can offer.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public String getMimeTypeName() {
        return mimeTypeName;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }
}
