/*
 * Loads a picture URI into an ImageView through Glide, sized to a resize-by-resize square and
 * center-cropped, so each grid cell gets a thumbnail-sized bitmap rather than the full image.
 */
package com.norlevex.wistomapp.widget.photopicker.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the picker's thumbnails with Glide.
 */
public class GlideEngine {

    public void loadThumbnail(Context context, int resize, Uri uri, ImageView imageView) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(resize, resize).centerCrop())
                .into(imageView);
    }
}
