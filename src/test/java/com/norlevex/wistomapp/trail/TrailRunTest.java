package com.norlevex.wistomapp.trail;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.Screens;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.ShareSnsActivity;
import com.norlevex.wistomapp.ui.WayDataActivity;
import com.norlevex.wistomapp.ui.WayResultActivity;
import com.norlevex.wistomapp.ui.WayResultShareActivity;
import com.norlevex.wistomapp.ui.WaySelectActivity;
import com.norlevex.wistomapp.ui.WisdomWayActivity;
import com.norlevex.wistomapp.ui.fragment.FragmentMusicWay;
import com.norlevex.wistomapp.utils.StepUtil;
import com.norlevex.wistomapp.utils.TTSController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8: the smart-trail run, with checkpoints the test advertises as iBeacons and steps from the step detector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrailRunTest {

    /** Speech started (TTSController ducks the music for each utterance). */
    private final List<Float> volumes = new ArrayList<>();
    private Sensor stepDetector;

    @Before
    public void setUp() throws Exception {
        AppHost.grantAll();
        AppHost.locateAtPark();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the running screens' heart pulses for ever: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        // the phone's step detector, and the app's singletons fresh for this application
        stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors()).addSensor(stepDetector);
        java.lang.reflect.Field ins = StepUtil.class.getDeclaredField("ins");
        ins.setAccessible(true);
        ins.set(null, null);
        TTSController.ttsManager = null;
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                volumes.add(intent.getFloatExtra("ACTION_OPT_MUSIC_VOLUME", 0));
            }
        }, new IntentFilter("ACTION_OPT_MUSIC_VOLUME"));
    }

    @Test
    public void runsTheTrailFromTheSportsTab() throws Exception {
        Store.User me = newRunner("13911110001");
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tick(2);
        FragmentMusicWay tab = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_training)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentMusicWay) tab = (FragmentMusicWay) f;
        }
        final TextView season = (TextView) tab.getView().findViewById(R.id.fragment_music_steps);
        until(() -> season.getText().toString().endsWith("公里"));
        assertEquals("0.0公里", season.getText().toString());
        tab.getView().findViewById(R.id.fragment_musci_way_distance_lable).performClick();
        assertEquals(WayDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tab.getView().findViewById(R.id.fragment_music_start).performClick();
        Activity select = next(main);
        assertTrue(select instanceof WaySelectActivity);
        until(() -> text(select, R.id.way_select_rank1_name).equals("海边晨跑"));
        assertEquals("深圳湾滨海步道", text(select, R.id.way_select_way_name));
        assertEquals(5, ((android.view.ViewGroup) select.findViewById(R.id.music_running_position_al)).getChildCount());
        select.findViewById(R.id.way_select_way_start).performClick();
        Activity run = next(select);
        assertTrue(run instanceof WisdomWayActivity);
        tick(5);

        for (int minor = 1; minor <= 5; minor++) {
            advertise(10001, minor, -60);
            if (minor > 1) advertise(10001, minor - 1, -85);
            tick(1);
            steps(100);
            tick(2);
        }
        System.out.println(Screens.dump(run));
        Screens.screenshot(run, new File("target/screenshots/WisdomWayActivity.png"));
        System.out.println("volumes " + volumes + " laps " + AppHost.SERVER.store().laps.size());
        // 4 segments of 600 m, the walk of 100 steps after the last one counted on top
        assertEquals("2.54", text(run, R.id.music_running_distance));
        assertEquals("500", text(run, R.id.music_running_steps));

        slideToPause(run);
        run.findViewById(R.id.fragment_music_touch).performClick();
        Activity result = next(run);
        assertTrue(result instanceof WayResultActivity);
        Store.Run kept = AppHost.SERVER.store().runsOf(me.userId).get(0);
        assertEquals(2, kept.stype);
        assertEquals(1, kept.wayId);
        assertEquals(2540, kept.distance, 0.001);
        tick(1);
        System.out.println(Screens.dump(result));
        assertNotNull(ShadowDialog.getLatestDialog());
        Screens.screenshot(result, new File("target/screenshots/WayResultActivity.png"));
        result.findViewById(R.id.result_share).performClick();
        Activity share = next(result);
        assertTrue(share instanceof WayResultShareActivity);
        share.findViewById(R.id.way_result_share_shequ).performClick();
        assertEquals(ShareSnsActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    private Store.User newRunner(String phone) {
        Store.User u = AppHost.SERVER.store().newUser(phone);
        u.nickName = "步道新人";
        u.weight = 60;
        u.complete = true;
        AppHost.signIn(phone);
        return u;
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private void steps(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepDetector)
                    .setValues(new float[]{1}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
    }

    /** A checkpoint's iBeacon advertisement heard now: Apple's company id, 0x02 0x15, UUID, major, minor, tx power. */
    static void advertise(int major, int minor, int rssi) {
        byte[] name = ("norlevex_" + minor).getBytes();
        byte[] record = new byte[3 + 27 + 2 + name.length];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] tail = {(byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, -59, (byte) (name.length + 1), 9};
        System.arraycopy(tail, 0, record, 25, tail.length);
        System.arraycopy(name, 0, record, 32, name.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = String.format("C0:00:00:00:%02X:%02X", major & 0xFF, minor & 0xFF);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** Simulated seconds pass on the main looper (the run's clock, ranging, speech), with the server's replies let in. */
    static void tick(int seconds) throws Exception {
        for (int s = 0; s < seconds * 4; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            AppHost.waitFor(20);
        }
    }

    static void until(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            tick(1);
        }
    }

    /** Like AppHost.follow, with the clock moving: with frames paused, a new window's layout holds the looper until its frame. */
    static Activity next(Activity from) throws Exception {
        for (int i = 0; i < 20 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            tick(1);
        }
        return AppHost.start(shadowOf(from).getNextStartedActivity());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The runner drags the pause thumb to the right end. */
    static void slideToPause(Activity run) throws Exception {
        View helper = run.findViewById(R.id.get_order_drag_helper);
        long t = SystemClock.uptimeMillis();
        float y = helper.getHeight() / 2f;
        helper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= helper.getWidth(); x += 20) {
            helper.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        helper.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, helper.getWidth(), y, 0));
        tick(2);
    }
}
