package com.norlevex.wistomapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.belnolix.devicelib.FitBleKit;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.model.BaseRequest;
import com.norlevex.wistomapp.utils.SharePreferceUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: the shared trace client, push registration, and the phone's position,
 * kept in GlobalVariable from the start of the app.
 */
public class WistomApp extends Application {

    private static WistomApp instance;

    /**
     * Push registration: 0 pending, 1 the device token is stored, 2 failed (see MainActivity).
     */
    public static int UMtokenStatus = 0;

    // 鹰眼轨迹服务
    public LBSTraceClient mClient;
    public LocRequest locRequest;
    private final long serviceId = 153048L;
    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    // 定位
    private LocationManager locationManager;
    private boolean locating;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            GlobalVariable.LATITUDE_TEMP = location.getLatitude();
            GlobalVariable.LONGITUDE_TEMP = location.getLongitude();
            // a picked city stays the position until the user locates again
            if (GlobalVariable.isLocal) {
                GlobalVariable.LATITUDE = location.getLatitude();
                GlobalVariable.LONGITUDE = location.getLongitude();
            }
            // 1 good (within 15 m), 2 mid (within 50 m), 3 bad, 0 unknown
            GlobalVariable.notifyGpsStatus(!location.hasAccuracy() ? 0
                    : location.getAccuracy() <= 15 ? 1 : location.getAccuracy() <= 50 ? 2 : 3);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static WistomApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalVariable.screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        mClient = new LBSTraceClient(getApplicationContext());
        locRequest = new LocRequest(serviceId);
        FitBleKit.init(this);
        initLocation();
        initUmeng();
    }

    private void initLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        getLocaltion();
        // without the location permission (WelActivity asks for it) GPS can't be listened to: try
        // again as screens come up
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (!locating) {
                    getLocaltion();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Push registration: the device token is kept for MainActivity (see UMtokenStatus).
     */
    private void initUmeng() {
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                SharePreferceUtil.setUmengToken(WistomApp.this, deviceToken);
                UMtokenStatus = 1;
            }

            @Override
            public void onFailure(String code, String message) {
                UMtokenStatus = 2;
            }
        });
    }

    /**
     * A new tag for each trace request.
     */
    public int getTag() {
        return mSequenceGenerator.incrementAndGet();
    }

    public void initRequest(BaseRequest request) {
        request.setTag(getTag());
        request.setServiceId(serviceId);
    }

    /**
     * 定位: the newest fix comes to GlobalVariable at once, else with the next one.
     */
    public void getLocaltion() {
        try {
            if (!locating) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0,
                        locationListener, Looper.getMainLooper());
                locating = true;
            }
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                locationListener.onLocationChanged(last);
            }
        } catch (SecurityException e) {
            locating = false;
        }
    }

    /**
     * A directory for the pictures the app saves and shares.
     */
    public String getSDCardPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
