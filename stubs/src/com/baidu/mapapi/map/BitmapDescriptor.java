// Stand-in for the Baidu Map SDK BitmapDescriptor: a marker icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
