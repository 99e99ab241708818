package com.belnolix.devicelib.utils;

import android.util.Log;

/**
 * 日志输出，带分类
 */
public class LogUtils {

    public static void i(Object tag, String category, String msg) {
        Log.i(String.valueOf(tag), category + " " + msg);
    }

    public static void w(Object tag, String category, String msg) {
        Log.w(String.valueOf(tag), category + " " + msg);
    }

    public static void e(Object tag, String category, String msg) {
        Log.e(String.valueOf(tag), category + " " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs a transport packet's header as [FF][msk][len][seq], for example "RX FF 00 0B 0002".
     */
    public static void decodeTransLayerHeader(byte[] pkt, boolean isRx) {
        if (pkt == null || pkt.length < 5) {
            return;
        }
        Log.d("TransLayer", String.format("%s %02X %02X %02X %02X%02X", isRx ? "RX" : "TX",
                pkt[0] & 0xFF, pkt[1] & 0xFF, pkt[2] & 0xFF, pkt[3] & 0xFF, pkt[4] & 0xFF));
    }
}
