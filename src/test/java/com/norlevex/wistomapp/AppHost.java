package com.norlevex.wistomapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.norlevex.standin.StandInServer;
import com.norlevex.standin.Store;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a user does on the Robolectric host: the stand-in server on 127.0.0.1, the app pointed
 * at it (HttpUrls reads these properties when it loads), screens started through the manifest and followed as the
 * app starts them.
 */
public class AppHost {

    public static final StandInServer SERVER = StandInServer.start(0);

    static {
        System.setProperty("wistom.domainUrl", SERVER.baseUrl());
        System.setProperty("wistom.equipmentMainUrl", SERVER.baseUrl());
        System.setProperty("wistom.weatherUrl", SERVER.baseUrl());
    }

    /** The user allows every permission the manifest asks for, as on the first start's dialogs. */
    public static void grantAll() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
    }

    /** The phone's GPS reports a fix here (by default at the seed's park 1), as the device would. */
    public static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    public static void locateAtPark() {
        locate(22.5235, 113.9560);
    }

    /** The state a finished login leaves (LoginStyleActivity keeps these), for the seed user with this phone. */
    public static Store.User signIn(String phone) {
        Store.User user = SERVER.store().userByPhone(phone);
        String token = SERVER.store().newToken(user);
        SharePreferceUtil.setShowGuideUI(RuntimeEnvironment.getApplication(), false);
        SharePreferceUtil.setUserLogin(RuntimeEnvironment.getApplication(), true);
        SharePreferceUtil.setUserToken(RuntimeEnvironment.getApplication(), token);
        return user;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Lets the main looper run, and real time pass for the app's threads and network calls. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    /** Waits (up to timeout) until the activity starts another screen, then starts that screen as the system would. */
    public static Activity follow(Activity from, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadowOf(from).getNextStartedActivity();
                return start(next);
            }
            Thread.sleep(20);
            idle();
        }
        return null;
    }
}
