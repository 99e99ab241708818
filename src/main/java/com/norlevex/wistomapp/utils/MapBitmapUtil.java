/*
 * Builds the three map marker icons once and keeps them in static fields for the map code to read.
 * They are null until init() runs, and each is a drawn dot in its own colour.
 */
package com.norlevex.wistomapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

/**
 * 地图图标: the start, end and current-position markers, drawn as ringed dots.
 */
public class MapBitmapUtil {

    public static BitmapDescriptor bmStart = null;
    public static BitmapDescriptor bmEnd = null;
    public static BitmapDescriptor bmArrowPoint = null;

    public static void init() {
        // bmStart stands for all three because init is the only place that sets them, so repeat
        // calls reuse the first icons.
        if (bmStart != null) {
            return;
        }
        bmStart = BitmapDescriptorFactory.fromBitmap(dot(0xFF2BB24C));
        bmEnd = BitmapDescriptorFactory.fromBitmap(dot(0xFFE55452));
        bmArrowPoint = BitmapDescriptorFactory.fromBitmap(dot(0xFF5581FF));
    }

    private static Bitmap dot(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(24, 24, 24, paint);
        paint.setColor(color);
        // The white circle fills the 48 px square, and the coloured one of radius 17 drawn over it
        // leaves a white rim 7 px wide.
        canvas.drawCircle(24, 24, 17, paint);
        return bitmap;
    }
}
