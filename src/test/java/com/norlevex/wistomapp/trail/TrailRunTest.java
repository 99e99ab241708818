/*
 * Drives the app's trail run end to end under Robolectric: the runner's moves are turned into
 * input the app reads, and the assertions check what the screens and the server's Store show.
 * Checkpoints are heard through advertise, which adds iBeacon scan results to the shadow LE
 * scanner, and steps come from step-detector events sent to the sensor manager's listeners. Each
 * test signs a new runner in through newRunner, opens a screen with AppHost.start, and moves from
 * screen to screen with next. Time only passes through tick, which advances the main looper in 250
 * ms slices and lets the server's replies in between them. Speech is counted from the music-volume
 * broadcasts that setUp collects into volumes.
 */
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.internet.HttpUrls;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.ShareSnsActivity;
import com.norlevex.wistomapp.ui.WayDataActivity;
import com.norlevex.wistomapp.ui.WayRankActivity;
import com.norlevex.wistomapp.ui.WayResultActivity;
import com.norlevex.wistomapp.ui.WayResultShareActivity;
import com.norlevex.wistomapp.ui.WaySelectActivity;
import com.norlevex.wistomapp.ui.WayTargetActivity;
import com.norlevex.wistomapp.ui.WisdomWayActivity;
import com.norlevex.wistomapp.ui.WisdomWayActivity3;
import com.norlevex.wistomapp.ui.fragment.FragmentMusicWay;
import com.norlevex.wistomapp.utils.StepUtil;
import com.norlevex.wistomapp.utils.TTSController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart-trail run, with checkpoints the test advertises as iBeacons and steps from the step detector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrailRunTest {

    /** Speech started (TTSController ducks the music for each utterance). */
    private final List<Float> volumes = new ArrayList<>();
    /**
     * The TYPE_STEP_DETECTOR sensor registered in setUp; steps() sends each of its events with
     * this sensor set as the source.
     */
    private Sensor stepDetector;

    /**
     * Runs before every test, so grants, location, Bluetooth, frame pacing, the sensor and the
     * cleared singletons start the same way for each test.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.grantAll();
        AppHost.locateAtPark();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the running screens' heart pulses for ever: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        // With frames paused, each 50 ms frame only runs when tick moves the looper on.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        // the phone's step detector, and the app's singletons fresh for this application
        stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors()).addSensor(stepDetector);
        // StepUtil's static ins field is cleared through reflection, while
        // TTSController.ttsManager is cleared directly; both are static, so they would otherwise
        // carry over from an earlier test.
        java.lang.reflect.Field ins = StepUtil.class.getDeclaredField("ins");
        ins.setAccessible(true);
        ins.set(null, null);
        TTSController.ttsManager = null;
        // The receiver is registered with the app's LocalBroadcastManager, so it only sees local
        // broadcasts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A volume below 1 is counted by spoken() as one utterance; an intent without the
                // extra reads as 0 and also counts.
                volumes.add(intent.getFloatExtra("ACTION_OPT_MUSIC_VOLUME", 0));
            }
        }, new IntentFilter("ACTION_OPT_MUSIC_VOLUME"));
    }

    /**
     * One runner's full path through the app: the sports tab, trail selection, the run with five
     * checkpoints and 500 steps, the lock and pause controls, the result and share screens, and
     * the trail's ranking.
     */
    @Test
    public void runsTheTrailFromTheSportsTab() throws Exception {
        Store.User me = newRunner("13911110001");
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tick(2);
        FragmentMusicWay tab = null;
        // Walks the child fragments of the training container and keeps the last FragmentMusicWay
        // it finds.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_training)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentMusicWay) tab = (FragmentMusicWay) f;
        }
        final TextView season = (TextView) tab.getView().findViewById(R.id.fragment_music_steps);
        // Waits until the steps field shows a value in kilometres, so that the assertion after it
        // reads the loaded total.
        until(() -> season.getText().toString().endsWith("公里"));
        assertEquals("0.0公里", season.getText().toString());
        tab.getView().findViewById(R.id.fragment_musci_way_distance_lable).performClick();
        // getNextStartedActivity also takes the WayDataActivity intent off the queue, so
        // next(main) after the start click finds WaySelectActivity instead.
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

        // Each new checkpoint is advertised at -60 while the one before fades to -85, so the new
        // one is the strongest heard; 100 steps follow each arrival, which makes 500 steps in all.
        for (int minor = 1; minor <= 5; minor++) {
            advertise(10001, minor, -60);
            if (minor > 1) advertise(10001, minor - 1, -85);
            tick(1);
            steps(100);
            tick(2);
        }
        // 4 segments of 600 m, the walk of 100 steps after the last one counted on top
        assertEquals(2.54, km(run), 0.001);
        // The checkpoints in this loop cover 2.4 km, and the 100 steps after minor 5 add 100 × 1.4
        // m = 140 m, which gives 2.54.
        assertEquals("500", text(run, R.id.music_running_steps));
        assertEquals("配速", ((TextView) ((android.view.ViewGroup) run.findViewById(R.id.music_running_speed).getParent()).getChildAt(1)).getText().toString());
        assertEquals(2, laps(me));
        // The newest VO2 record in the Store belongs to this runner.
        assertEquals(me.userId, AppHost.SERVER.store().vo2s.get(AppHost.SERVER.store().vo2s.size() - 1).userId);
        assertEquals(5, spoken());

        // the lock overlay holds the back key until it is slid open
        run.findViewById(R.id.music_running_screen_off).performClick();
        tick(2);
        // A true return means the activity consumed the back key, so the run screen stays open.
        assertTrue(run.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, run.findViewById(R.id.music_running_screen).getVisibility());
        slide(run.findViewById(R.id.music_running_screen_on));
        assertEquals(View.INVISIBLE, run.findViewById(R.id.music_running_screen).getVisibility());
        // a pause stops the clock
        slide(run.findViewById(R.id.get_order_drag_helper));
        // The clock text is read right after the pause; two simulated seconds later it must be
        // unchanged.
        String paused = text(run, R.id.music_running_time);
        tick(2);
        assertEquals(paused, text(run, R.id.music_running_time));
        // ended with a double tap: the run is stored once
        run.findViewById(R.id.fragment_music_touch).performClick();
        run.findViewById(R.id.fragment_music_touch).performClick();
        Activity result = next(run);
        assertTrue(result instanceof WayResultActivity);
        tick(1);
        // Only one run is stored for the runner, even though the end control was clicked twice.
        assertEquals(1, AppHost.SERVER.store().runsOf(me.userId).size());
        Store.Run kept = AppHost.SERVER.store().runsOf(me.userId).get(0);
        assertEquals(2, kept.stype);
        assertEquals(1, kept.wayId);
        // The distance is kept in metres: 2540 m is the 2.54 km shown.
        assertEquals(2540, kept.distance, 0.001);
        tick(1);
        assertEquals("2.54 公里", text(result, R.id.music_running_distance));
        // A dialog is showing on the result screen once it has loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        result.findViewById(R.id.result_share).performClick();
        Activity share = next(result);
        assertTrue(share instanceof WayResultShareActivity);
        share.findViewById(R.id.way_result_share_shequ).performClick();
        assertEquals(ShareSnsActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // the trail's ranking (as a fling up on WaySelectActivity opens it) counts the run
        Activity rank = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WayRankActivity.class)
                .putExtra("wayName", "深圳湾滨海步道").putExtra("wayId", 1));
        // The runner appears in the ranking under the nickName set by newRunner, with the 2.54 km
        // run.
        until(() -> text(rank, R.id.way_user_name).equals("步道新人"));
        assertTrue(text(rank, R.id.way_user_distance).startsWith("2.54"));
        // the trail and its ranking left before they load (the server answers only once they are gone): no picture goes into them
        me.headLogo = "files/seed/avatar/u1.png";
        // Holding the Store's monitor keeps back any server reply that needs it until both
        // activities have been set up and destroyed; the tick after the block lets those replies
        // arrive.
        synchronized (AppHost.SERVER.store()) {
            Robolectric.buildActivity(WaySelectActivity.class).setup().pause().stop().destroy();
            Robolectric.buildActivity(WayRankActivity.class, new Intent(RuntimeEnvironment.getApplication(), WayRankActivity.class)
                    .putExtra("wayName", "深圳湾滨海步道").putExtra("wayId", 1)).setup().pause().stop().destroy();
        }
        tick(2);
    }

    /**
     * On the ordered 1200 m loop with minors 11 to 14, only the next checkpoint counts, and only
     * when it is heard strongly enough; the direction turns at either end, and a hung MRT analysis
     * request is retried once it fails.
     */
    @Test
    public void orderedTrailTakesOnlyTheNextCheckpointAboveTheThresholdAndTurnsAtTheEnds() throws Exception {
        Store.User me = newRunner("13911110002");
        Activity select = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WaySelectActivity.class));
        until(() -> text(select, R.id.way_select_way_name).length() > 0);
        select.findViewById(R.id.way_select_way_arrow).performClick();
        // Picks the trail by clicking every TextView with that text inside the latest dialog,
        // which was opened from the arrow.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "日出剧场环线");
        assertEquals("步道全长1200米", text(select, R.id.way_select_way_distance));
        select.findViewById(R.id.way_select_way_start).performClick();
        Activity run = next(select);
        assertTrue(run instanceof WisdomWayActivity3);
        // the MRT analysis (asked from 800 m on) gets no answer while the walk goes on
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        List<Socket> asked = new CopyOnWriteArrayList<>();
        // The accept loop keeps every connection open in asked and ends when close() makes accept
        // throw.
        new Thread(() -> {
            try {
                while (true) asked.add(silent.accept());
            } catch (IOException closed) {
            }
        }).start();
        String analyse = HttpUrls.analyseMRTUrl;
        HttpUrls.analyseMRTUrl = "http://localhost:" + silent.getLocalPort() + "/api/sportTips/analyseMRT";
        String timeAt800 = null;
        // [minor heard strongest, its rssi, km shown after]; the checkpoints heard before fade to -97
        int[][] walk = {{11, -60, 0}, {12, -95, 0}, {12, -89, 40}, {14, -60, 40}, {13, -60, 80}, {14, -60, 120}, {13, -60, 160},
                {12, -60, 200}, {11, -60, 240}};
        for (int[] at : walk) {
            // All other checkpoints are set to -97 first, so only at[0] can be the strongest
            // heard.
            for (int minor = 11; minor <= 14; minor++) if (minor != at[0]) advertise(10001, minor, -97);
            advertise(10001, at[0], at[1]);
            tick(2);
            // The third column is in tens of metres: 40 / 100.0 = 0.4 km.
            assertEquals(at[2] / 100.0, km(run), 0.001);
            if (at[2] == 80) timeAt800 = text(run, R.id.music_running_time);
        }
        // one request at a time; when it fails, the next checkpoint asks again with the time taken for 800 m
        assertEquals(1, asked.size());
        // The real URL is restored before the silent socket is closed, so the retry made after the
        // failure reaches the app's server.
        HttpUrls.analyseMRTUrl = analyse;
        silent.close();
        for (Socket s : asked) s.close();
        tick(2);
        advertise(10001, 11, -97);
        advertise(10001, 12, -60);
        tick(2);
        Store.Vo2 vo2 = AppHost.SERVER.store().vo2s.get(AppHost.SERVER.store().vo2s.size() - 1);
        assertEquals(me.userId, vo2.userId);
        String[] minSec = timeAt800.split(":");
        // The time shown at 0.8 km is read as mm:ss; for example "05:30" is 330 s, so mrt must be
        // above 0 and at most 330000 ms.
        assertTrue(vo2.mrt > 0 && vo2.mrt <= (Long.parseLong(minSec[0]) * 60 + Long.parseLong(minSec[1])) * 1000);
    }

    /**
     * On the free trail, any checkpoint heard strongest is credited from the one before it (1 to 3
     * gives 0.6 km, and 3 back to 1 adds another 0.6), and a destroyed run screen no longer reacts
     * to Bluetooth broadcasts.
     */
    @Test
    public void freeTrailCreditsEachSegmentFromThePreviousCheckpoint() throws Exception {
        Store.User me = newRunner("13911110003");
        Activity select = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WaySelectActivity.class));
        until(() -> text(select, R.id.way_select_way_name).length() > 0);
        select.findViewById(R.id.way_select_way_start).performClick();
        Activity run = next(select);
        advertise(10001, 1, -60);
        tick(2);
        advertise(10001, 3, -60);
        advertise(10001, 1, -85);
        tick(2);
        assertEquals(0.6, km(run), 0.001);
        assertEquals(1, laps(me));
        // back at the start: the segment left is the one credited
        advertise(10001, 1, -60);
        advertise(10001, 3, -85);
        tick(2);
        assertEquals(1.2, km(run), 0.001);
        // once a run screen is gone, Bluetooth coming on reaches nothing of it
        select.findViewById(R.id.way_select_way_start).performClick();
        // A second run screen is built from the intent that the start click queued, then taken
        // through to destroy.
        ActivityController<?> again = Robolectric.buildActivity(WisdomWayActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        tick(1);
        again.pause().stop().destroy();
        // Toasts from earlier in this test are cleared, so any count above 0 can only come from
        // the broadcast sent below.
        ShadowToast.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        tick(1);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * The step target is announced once, on the exact step that reaches it, and not again after it
     * is passed.
     */
    @Test
    public void announcesTheTargetOnceWhenTheStepsReachIt() throws Exception {
        newRunner("13911110004");
        Activity target = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WayTargetActivity.class));
        target.findViewById(R.id.fragment_music_start).performClick();
        Activity select = next(target);
        until(() -> text(select, R.id.way_select_way_name).length() > 0);
        select.findViewById(R.id.way_select_way_start).performClick();
        Activity run = next(select);
        tick(6);
        // One utterance has been made before any step.
        assertEquals(1, spoken());
        // 5 km at 1.4 m a step is 3572 steps
        steps(3571);
        tick(1);
        assertEquals(1, spoken());
        steps(1);
        tick(1);
        assertEquals(2, spoken());
        steps(200);
        tick(6);
        assertEquals(2, spoken());
        // The 3772 steps in all give 3772 × 1.4 m = 5280.8 m, which shows as 5.28.
        assertEquals(5.28, km(run), 0.001);
    }

    /**
     * Counts the volume broadcasts below 1, one for each utterance that ducked the music.
     */
    private int spoken() {
        int n = 0;
        for (float v : volumes) if (v < 1) n++;
        return n;
    }

    /**
     * Searches depth first and clicks every TextView whose text matches exactly, not just the
     * first one.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) clickText(((android.view.ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * Counts this user's entries in the Store's laps list, compared by userId.
     */
    private static int laps(Store.User u) {
        int n = 0;
        for (Store.Run r : AppHost.SERVER.store().laps) if (r.userId == u.userId) n++;
        return n;
    }

    /**
     * Creates the user in the Store and fills in the profile before signing in with the phone
     * number.
     */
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

    /**
     * Sends n step events one after another with no time passing between them; each carries the
     * value 1 and the current elapsed-realtime timestamp.
     */
    private void steps(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepDetector)
                    .setValues(new float[]{1}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
    }

    /** A checkpoint's iBeacon advertisement heard now: Apple's company id, 0x02 0x15, UUID, major, minor, tx power. */
    public static void advertise(int major, int minor, int rssi) {
        // The name ends in the minor, so each checkpoint advertises its own name.
        byte[] name = ("norlevex_" + minor).getBytes();
        byte[] record = new byte[3 + 27 + 2 + name.length];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // major and minor are written big-endian in two bytes each: 10001 becomes 0x27 then 0x11.
        byte[] tail = {(byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, -59, (byte) (name.length + 1), 9};
        System.arraycopy(tail, 0, record, 25, tail.length);
        System.arraycopy(name, 0, record, 32, name.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device address is built from the low bytes of major and minor, so each checkpoint is
        // its own device: major 10001 with minor 3 gives C0:00:00:00:11:03.
        String mac = String.format("C0:00:00:00:%02X:%02X", major & 0xFF, minor & 0xFF);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** Simulated seconds pass on the main looper (the run's clock, ranging, speech), with the server's replies let in. */
    public static void tick(int seconds) throws Exception {
        // Each second is 4 slices of 250 ms, so tick(2) runs 8 looper idles, each followed by
        // AppHost.waitFor(20).
        for (int s = 0; s < seconds * 4; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            AppHost.waitFor(20);
        }
    }

    /**
     * Advances one simulated second at a time until the condition holds or 5000 ms of wall-clock
     * time have passed; a timeout returns without an error, so the assertion after it is what
     * fails.
     */
    public static void until(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            tick(1);
        }
    }

    /** Like AppHost.follow, with the clock moving: with frames paused, a new window's layout holds the looper until its frame. */
    public static Activity next(Activity from) throws Exception {
        // Waits at most 20 simulated seconds for a started activity; after that it starts whatever
        // getNextStartedActivity returns.
        for (int i = 0; i < 20 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            tick(1);
        }
        return AppHost.start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * The distance view must hold a bare number to parse; the result screen's "2.54 公里" is read
     * with text instead.
     */
    public static double km(Activity run) {
        return Double.parseDouble(text(run, R.id.music_running_distance));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The runner drags a slider's thumb to its right end. */
    public static void slide(View helper) throws Exception {
        // The touch starts at x = 10 at mid height and moves in 20 px steps up to the width, with
        // event times t + x ms; the release comes at the right edge at t + 400.
        long t = SystemClock.uptimeMillis();
        float y = helper.getHeight() / 2f;
        helper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= helper.getWidth(); x += 20) {
            helper.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        helper.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, helper.getWidth(), y, 0));
        // Two seconds pass afterwards so the slider's effect is shown before the caller checks it.
        tick(2);
    }
}
