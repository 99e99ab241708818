/*
 * Static helpers used across the UI. They convert between dp, sp and pixels, read screen and
 * status-bar sizes, and check the password format. They also format dates, durations and pace as
 * text, and round doubles to text. One helper crops a bitmap to a circle, and another gives the
 * distance between two coordinates. The date helpers keep lazily created shared formatters in
 * static fields; the other helpers keep no state.
 */
package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isPassword(String pwd) {
        // The whole string must be 6 to 20 ASCII letters or digits; a null pwd throws on matches.
        String pattern = "^[0-9A-Za-z]{6,20}$";
        return pwd.matches(pattern);
    }

    public static int sp2px(Context context, float sp) {
        // The cast truncates instead of rounding.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static float px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    public static String formatTimeDate(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The long is boxed and formatted as epoch milliseconds in the default time zone; on
            // failure the raw number is returned as text.
            return df.format(time);
        } catch (Exception e) {
            e.printStackTrace();
            return time + "";
        }
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     *   获取屏幕宽度
     */
    public static int getScreenWidth(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

    /**
     *   获取屏幕高度
     */
    public static int getScreenHeight(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        return height;
    }

    /**
     * wifi侦测
     *
     * @param mContext
     */
    public static void checkWifiEnable(Context mContext) {
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启
        if (!manager.isWifiEnabled() && manager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
            mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * 将bitmap作为圆形显示,显示为一个圆
     *
     * @param bitmap 被转换的bitmap
     * @return
     */
    public static Bitmap makeRoundCorner(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0, top = 0, right = width, bottom = height;
        // Crops to a centred square whose side is the shorter edge and whose corner radius is half
        // that side, which draws a circle. For 200x100: left 50, right 150, radius 50. The output
        // keeps the input size, and everything outside the circle stays transparent.
        float roundPx = height / 2;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//绘图
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;//画笔颜色
        paint.setColor(color);//设置画笔颜色
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the circle was already drawn, so the bitmap is
        // drawn only inside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//原图和矩形求交
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    private static SimpleDateFormat simpleDateFormat;

    public static String formatDate(long start) {
        // Created on first use and reused by later calls; formatDate2, timeFormterYMD and
        // timeFormterYMD2 follow the same pattern with their own fields.
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        }
        return simpleDateFormat.format(new Date(start));
    }

    private static SimpleDateFormat simpleDateFormat2;

    public static String formatDate2(long start) {
        if (simpleDateFormat2 == null) {
            simpleDateFormat2 = new SimpleDateFormat("MM-dd");
        }
        return simpleDateFormat2.format(new Date(start));
    }

    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat dateFormat2;
    private static final String DATEFORMAT = "yyyy-MM-dd";
    private static final String DATEFORMAT2 = "MM-dd";

    public static String timeFormterYMD(long time) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(DATEFORMAT);
        }
        return dateFormat.format(new Date(time));
    }

    public static String timeFormterYMD2(long time) {
        if (dateFormat2 == null) {
            dateFormat2 = new SimpleDateFormat(DATEFORMAT2);
        }
        return dateFormat2.format(new Date(time));
    }

    /**
     * 倒计时显示（时:分:秒）
     *
     * @param time
     * @return
     */
    public static String countDown2Time(long time) {
        String showTime = "";
        // Input in milliseconds. For example, 3,725,000 ms is 3725 s, 62 minutes and 1 hour, which
        // gives "01:02:05". Hours are not wrapped, so 100 hours or more show three digits.
        long seconds = time / 1000;
        long minute = seconds / 60;
        long hour = seconds / (60 * 60);
        showTime += getNumberString(hour) + ":";
        // 分钟
        showTime += getNumberString(minute - hour * 60) + ":";
        // 秒钟
        showTime += getNumberString(seconds % 60 / 1);
        return showTime;
    }

    /**
     * 倒计时（分:秒）
     *
     * @param time
     * @return
     */
    public static String countDown2TimeMusicrun(long time) {
        String showTime = "";
        long seconds = time / 1000;
        // Minutes are not wrapped into hours: 3,725,000 ms gives "62:05".
        long minute = seconds / 60;
        showTime += getNumberString(minute) + ":";
        // 秒钟
        showTime += getNumberString(seconds % 60);
        return showTime;
    }


    /***
     * 配速显示（分'秒''）
     *
     * @param num
     * @return
     */
    public static String countKMSpeed(double num) {
        String showTime = "";
        // num is milliseconds per unit distance. For example, 330,000 gives 330 s and shows
        // "5'30''". Minutes are not zero-padded.
        long seconds = (long) (num / 1000);
        long minute = seconds / 60;
        showTime += minute + "'";
        showTime += getNumberString(seconds % 60) + "''";
        return showTime;
    }

    public static String time2HHMM(long num) {
        String showTime = "";

        long seconds = num / 1000;
        // Below one minute only seconds are shown. Otherwise the leftover seconds are dropped:
        // 3,900,000 ms gives "1 小时 5 分钟", and the hour part is omitted when it is 0.
        if (seconds < 60) {
            return seconds + " 秒";
        }

        long minute = seconds / 60;
        long hour = seconds / 3600;

        if (hour > 0) {
            showTime += hour + " 小时 ";
        }
        showTime += (minute - hour * 60) + " 分钟";

        return showTime;
    }


    public static String time2HHMM2(long num) {
        String showTime = "";

        // Same rules as time2HHMM, without spaces: 3,900,000 ms gives "1小时5分钟".
        long seconds = num / 1000;
        if (seconds < 60) {
            return seconds + " 秒";
        }

        long minute = seconds / 60;
        long hour = seconds / 3600;

        if (hour > 0) {
            showTime += hour + "小时";
        }
        showTime += (minute - hour * 60) + "分钟";
        return showTime;
    }

    /**
     * double 保留指定位数小数（四舍五入）
     *
     * @param num
     * @return
     */
    public static String getDiceNumberString(double num, int point) {
        // Double.toString gives the text, and rounding happens only when it has more fraction
        // digits than point. For example, 1.23456 with point 2 gives "1.23". Shorter values are
        // neither padded nor rounded, so 3.0 stays "3.0". NaN and Infinity contain no dot and come
        // back unchanged. BigDecimal(num) uses the exact binary value, so half-way cases can round
        // down.
        String str = "" + num;
        if (str.contains(".")) {
            String[] a = str.split("\\.");
            if (a[1].length() > point) {
                BigDecimal bigDecimal = new BigDecimal(num);
                return bigDecimal.setScale(point, BigDecimal.ROUND_HALF_UP).toString();
            } else {
                return str;
            }
        } else {
            return str;
        }
    }

    /**
     * double 保留指定位数小数（四舍五入）
     *
     * @param num
     * @return
     */
    public static String getDiceNumber(double num, int point) {
        // Same logic and results as getDiceNumberString.
        String str = "" + num;
        if (str.contains(".")) {
            String[] a = str.split("\\.");
            if (a[1].length() > point) {
                BigDecimal bigDecimal = new BigDecimal(num);
                return bigDecimal.setScale(point, BigDecimal.ROUND_HALF_UP).toString();
            } else {
                return str;
            }
        } else {
            return str;
        }
    }

    private static String getNumberString(long num) {
        // Pads 0 to 9 to two digits, e.g. 5 becomes "05".
        return num < 10 ? "0" + num : num + "";
    }

    /**
     * 通过经纬度求距离(返回单位是米)
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = lat1 * (Math.PI / 180.0);
        double radLat2 = lat2 * (Math.PI / 180.0);
        // Spherical law of cosines, with the longitude difference in radians. Math.min clamps the
        // cosine at 1, because rounding can push it just above 1 for equal points and acos would
        // then return NaN; equal points give 0.
        double s = Math.acos(Math.min(1.0, Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos((Math.PI / 180.0) * lng2 - lng1 * (Math.PI / 180.0))));
        // Converts the central angle to metres using an earth radius of 6,370,996.81 m.
        s = s * 6370996.81;//地球半径
        return s;
    }

    public static String checkText(String text) {
        // Maps null to an empty string so callers can set text without a null check.
        if (null == text) {
            return "";
        }
        return text;
    }
}
