/*
 * Converts a BD-09 point to GCJ-02: it shifts the point by fixed offsets, takes its radius and
 * angle, nudges both by small sine and cosine terms and converts back.
 */
package com.norlevex.wistomapp.utils;

/**
 * 坐标转换
 */
public class GpsUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * BD-09 (Baidu) to GCJ-02 (Amap); returns {lat, lng}.
     */
    public static double[] bd09_To_Gcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
