package com.norlevex.wistomapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.belnolix.devicelib.FitBleKit;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.model.BaseRequest;
import com.norlevex.wistomapp.utils.SharePreferceUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: map SDK, the shared trace client, push registration, and the phone's position,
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
    private LocationClient mLocationClient;

    public static WistomApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalVariable.screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        SDKInitializer.initialize(getApplicationContext());
        mClient = new LBSTraceClient(getApplicationContext());
        locRequest = new LocRequest(serviceId);
        FitBleKit.init(this);
        initLocation();
        initUmeng();
    }

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setScanSpan(5000);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                GlobalVariable.LATITUDE_TEMP = location.getLatitude();
                GlobalVariable.LONGITUDE_TEMP = location.getLongitude();
                // a picked city stays the position until the user locates again
                if (GlobalVariable.isLocal) {
                    GlobalVariable.LATITUDE = location.getLatitude();
                    GlobalVariable.LONGITUDE = location.getLongitude();
                }
                GlobalVariable.notifyGpsStatus(location.getGpsAccuracyStatus());
            }
        });
        mLocationClient.start();
        // without the location permission (WelActivity asks for it) the client can't start: try
        // again as screens come up
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (!mLocationClient.isStarted()) {
                    mLocationClient.start();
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
     * The app key comes from the manifest's UMENG_APPKEY; the WeChat and QQ keys for sharing are
     * not part of this source.
     */
    private void initUmeng() {
        UMConfigure.init(this, null, "umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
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
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        } else {
            mLocationClient.requestLocation();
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
