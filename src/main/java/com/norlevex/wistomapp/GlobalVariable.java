package com.norlevex.wistomapp;

import com.norlevex.wistomapp.entity.UserInfoWrapper;

/**
 * App-wide state: the position, the current park, the user and the playing music.
 */
public class GlobalVariable {

    // 当前位置; 0,0 until the first fix
    public static double LATITUDE;
    public static double LONGITUDE;
    // the last GPS fix, also while the position above is a picked city
    public static double LATITUDE_TEMP;
    public static double LONGITUDE_TEMP;
    // true: the position follows GPS; false: it is the city the user picked
    public static boolean isLocal = true;
    // time of the last fix, in seconds
    public static long LOCTIME;

    // 当前公园
    public static int PARKID;
    public static String PARKNAME = "";

    // 当前用户; empty until getLoginInfo fills it
    public static UserInfoWrapper.UserInfoEntity userInfoEntity = new UserInfoWrapper().new UserInfoEntity();

    // 正在播放的音乐, -1 for none
    public static int CURR_MUSIC_ID = -1;

    public static int screenWidthPx;

    private static GPSStatusChangedListener gpsStatusChangedListener;

    /**
     * status: 0 unknown, 1 good, 2 medium, 3 bad.
     */
    public interface GPSStatusChangedListener {
        void onGPSAccuracy(int status);
    }

    /**
     * One listener at a time; null removes it.
     */
    public static void setGpsStatusChangedListener(GPSStatusChangedListener listener) {
        gpsStatusChangedListener = listener;
    }

    public static void notifyGpsStatus(int status) {
        if (gpsStatusChangedListener != null) {
            gpsStatusChangedListener.onGPSAccuracy(status);
        }
    }
}
