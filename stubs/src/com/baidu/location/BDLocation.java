// Stand-in for the Baidu Location SDK BDLocation: a GPS fix with its accuracy status.
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int GPS_ACCURACY_UNKNOWN = 0;
    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int GPS_ACCURACY_MID = 2;
    public static final int GPS_ACCURACY_BAD = 3;

    private final Location location;
    private final long time;

    BDLocation(Location location, long time) {
        this.location = location;
        this.time = time;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    // accuracy radius in metres
    public float getRadius() {
        return location.getAccuracy();
    }

    // good within 15 m, mid within 50 m, bad beyond; unknown when the fix has no accuracy
    public int getGpsAccuracyStatus() {
        if (!location.hasAccuracy()) {
            return GPS_ACCURACY_UNKNOWN;
        }
        float radius = location.getAccuracy();
        return radius <= 15 ? GPS_ACCURACY_GOOD : radius <= 50 ? GPS_ACCURACY_MID : GPS_ACCURACY_BAD;
    }

    // "yyyy-MM-dd HH:mm:ss"
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
