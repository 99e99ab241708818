package com.belnolix.devicelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK本地存储
 */
public class FitBleSPUtils {

    private static final String SP_NAME = "fit_ble_sp";
    private SharedPreferences sp;

    private FitBleSPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static FitBleSPUtils getInstance(Context context) {
        return new FitBleSPUtils(context);
    }

    public void addOrModify(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
