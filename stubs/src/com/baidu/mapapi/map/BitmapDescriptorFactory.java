// Stand-in for the Baidu Map SDK BitmapDescriptorFactory: makes marker icons from bitmaps.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
