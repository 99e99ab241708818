package com.norlevex.wistomapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers for the track screens.
 */
public class CommonUtil {

    /**
     * The device id that names this phone's track; the Android id where the IMEI can't be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            // no READ_PHONE_STATE, or no access to the IMEI from Android 10 on
        }
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "unknown" : imei;
    }

    public static boolean isZeroPoint(double latitude, double longitude) {
        return Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to seconds since 1970; 0 if it doesn't parse.
     */
    public static long toTimeStamp(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Now, in seconds.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
