// Stand-in for CompressHelper: decodes an image, turns it upright, scales it to fit 720x960 and writes a JPEG (quality 80) copy to the cache.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressHelper {
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;

    private final File destinationDir;

    private CompressHelper(Context context) {
        destinationDir = new File(context.getCacheDir(), "CompressHelper");
    }

    /**
     * This stub builds a new helper on every call, unlike the CompressHelper library, whose
     * getDefault hands back one shared instance.
     */
    public static CompressHelper getDefault(Context context) {
        return new CompressHelper(context.getApplicationContext());
    }

    // Returns the source itself when it cannot be decoded as an image.
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int rotation = rotation(file);
        boolean sideways = rotation == 90 || rotation == 270;
        int width = sideways ? options.outHeight : options.outWidth;
        int height = sideways ? options.outWidth : options.outHeight;
        if (width <= 0 || height <= 0) {
            return file;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= MAX_WIDTH && height / (options.inSampleSize * 2) >= MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH * options.inSampleSize / width,
                (float) MAX_HEIGHT * options.inSampleSize / height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        destinationDir.mkdirs();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File destination = new File(destinationDir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(destination)) {
            result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            return file;
        } finally {
            bitmap.recycle();
            if (result != bitmap) {
                result.recycle();
            }
        }
        return destination;
    }

    private static int rotation(File file) {
        try {
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
