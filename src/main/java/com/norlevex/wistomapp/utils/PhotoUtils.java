package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.norlevex.wistomapp.WistomApp;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the share image: snapshot a view, scale it down, stack two images and save
 * the result as a PNG.
 */
public class PhotoUtils {
    private static final int MAX_WIDTH = 720;

    /**
     * Draws the laid-out view into a new bitmap of its size.
     */
    public static Bitmap createBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the bitmap down to at most 720 px wide, keeping its aspect; narrower ones are kept.
     */
    public static Bitmap comp(Bitmap image) {
        if (image.getWidth() <= MAX_WIDTH) {
            return image;
        }
        int height = Math.round(image.getHeight() * (float) MAX_WIDTH / image.getWidth());
        return Bitmap.createScaledBitmap(image, MAX_WIDTH, height, true);
    }

    /**
     * Puts the second bitmap centred below the first, on white.
     */
    public static Bitmap newBitmap(Bitmap top, Bitmap bottom) {
        int width = Math.max(top.getWidth(), bottom.getWidth());
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, (width - top.getWidth()) / 2f, 0, null);
        canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2f, top.getHeight(), null);
        return result;
    }

    /**
     * Writes the bitmap as a PNG into the app's picture folder and returns its path, or "" when
     * it cannot be written.
     */
    public static String saveMyBitmap(Bitmap bitmap, Context context) {
        String path = WistomApp.getInstance().getSDCardPath(context) + "/" + System.currentTimeMillis() + "share.png";
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return path;
    }
}
