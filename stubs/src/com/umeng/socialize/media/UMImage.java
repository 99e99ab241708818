// Stand-in for the Umeng share SDK UMImage: an image to share (bitmap, file, resource or URL); no platform receives it here.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, File file) {
    }

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
