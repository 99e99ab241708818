/*
 * Robolectric tests that drive the wristband screens from end to end. FakeBand devices are added
 * as BLE scan results, and UserDeviceActivity is opened for a user who was created on AppHost's
 * server store and signed in. The tests then click through the bind list and the unbind dialog.
 * Asynchronous steps are awaited with until, and each outcome is checked both on screen and in the
 * user's store record.
 */
package com.belnolix.devicelib;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.BandDeviceActivity;
import com.norlevex.wistomapp.ui.UserDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bind a wristband found by the scan, see its live heart rate, unbind it; UserDeviceActivity
 * reconnects the bound band by name. The band is played by FakeBand.
 */
@RunWith(RobolectricTestRunner.class)
public class BandBindTest {

    @Before
    public void setUp() throws Exception {
        FakeBand.setUp();
    }

    /**
     * Adds the band to the shadow BLE scanner's results with the given signal strength, so a scan
     * the app starts reports it.
     */
    private static void advertise(FakeBand band, int rssi) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(band.device, null, rssi, 0));
    }

    /**
     * Creates the user in the server's store and signs in as them. The returned record is the one
     * whose gear fields the tests assert on.
     */
    private static Store.User user(String phone) {
        AppHost.SERVER.store().newUser(phone);
        return AppHost.signIn(phone);
    }

    /**
     * Checks the condition up to five seconds of wall-clock time, calling AppHost.waitFor(20)
     * between checks. It then asserts the condition once more, so a timeout fails the test instead
     * of passing silently.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            AppHost.waitFor(20);
        }
        assertTrue(condition.call());
    }

    private static Activity openMyBand() throws Exception {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), UserDeviceActivity.class));
    }

    /** BandDeviceActivity from the bind entry: the filtered list, and a tap on the row showing this name. */
    private static Activity tapInList(Activity mine, String name) throws Exception {
        mine.findViewById(R.id.user_device_bind).performClick();
        Activity list = AppHost.follow(mine, 1000);
        ListView rows = list.findViewById(R.id.content_content);
        // Robolectric's ListView has no child views until populateItems lays them out, so without
        // this the loop below would find no rows.
        shadowOf(rows).populateItems();
        // Every row whose name matches is clicked, not only the first one.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_name)).getText().toString().equals(name)) {
                rows.getChildAt(i).findViewById(R.id.scan_band_root).performClick();
            }
        }
        return list;
    }

    @Test
    public void bindsShowsHeartRateAndUnbinds() throws Exception {
        final Store.User me = user("13900001401");
        final FakeBand band = new FakeBand("C0:00:00:00:14:01", "HW12ABCDEFG");
        // Three devices are added, but the list below is expected to hold two rows, so one of them
        // must be left out of the bind list.
        advertise(band, -65);
        advertise(new FakeBand("C0:00:00:00:14:02", "MOVE-0000001"), -45);
        advertise(new FakeBand("C0:00:00:00:14:03", "Phone"), -40);
        final Activity mine = openMyBand();
        // Waits until user_device_goto is visible before using the bind entry.
        until(() -> mine.findViewById(R.id.user_device_goto).getVisibility() == View.VISIBLE);

        final Activity list = tapInList(mine, "HW12ABCDEFG");
        assertEquals(2, ((ListView) list.findViewById(R.id.content_content)).getCount());
        band.connect();
        // 2A37 is the Bluetooth Heart Rate Measurement characteristic. A flags byte of 0 means the
        // rate follows as one unsigned byte, here 72, which the toast must report.
        band.notify("2a37", new byte[]{0x00, 72});
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("heartRate=72"));
        // The list activity is expected to finish by itself once the bind succeeds.
        until(list::isFinishing);
        assertEquals(band.mac, me.gearMac);
        // The code is the last seven characters of the 11-character name "HW12ABCDEFG".
        assertEquals("ABCDEFG", me.gearCode);
        assertEquals("HW12ABCDEFG", me.gearName);

        // Robolectric records the list's result instead of delivering it, so receiveResult hands
        // the result code and intent to mine, as the platform would.
        assertEquals(3, shadowOf(list).getResultCode());
        shadowOf(mine).receiveResult(new Intent(mine, BandDeviceActivity.class), 3, shadowOf(list).getResultIntent());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.user_device_bind_root).getVisibility());
        assertEquals("HW12ABCDEFG", ((TextView) mine.findViewById(R.id.band_device_name)).getText().toString());
        assertEquals("已连接", ((TextView) mine.findViewById(R.id.band_device_status)).getText().toString());

        // Unbinding goes through the confirmation dialog's positive button. Afterwards the screen
        // returns to the unbound view and the user's MAC is cleared.
        mine.findViewById(R.id.user_device_unbind).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_button_pos).performClick();
        until(() -> mine.findViewById(R.id.user_device_goto).getVisibility() == View.VISIBLE);
        assertNull(me.gearMac);
        assertTrue(TrackerManager.getInstance().getConnectState() < 5);
    }

    /** Another user's band is refused by the server: its message shows and the list stays. */
    @Test
    public void refusesABandBoundToSomeoneElse() throws Exception {
        // Another user already holds this band's MAC, so the server must refuse the bind.
        Store.User other = user("13900001402");
        other.gearMac = "C0:00:00:00:14:04";
        final Store.User me = user("13900001403");
        FakeBand band = new FakeBand("C0:00:00:00:14:04", "PE841B0000002");
        advertise(band, -70);
        final Activity mine = openMyBand();
        until(() -> mine.findViewById(R.id.user_device_goto).getVisibility() == View.VISIBLE);
        final Activity list = tapInList(mine, "PE841B0000002");
        band.connect();
        // The toast must match the server's refusal text exactly, and the list activity must stay
        // open.
        until(() -> "该设备已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
        assertNull(me.gearMac);
    }

    /** A band whose name is shorter than seven characters is bound under its whole name. */
    @Test
    public void bindsABandWithAShortName() throws Exception {
        final Store.User me = user("13900001405");
        // "HW12" has four characters, fewer than seven, so the code asserted below is the whole
        // name.
        FakeBand band = new FakeBand("C0:00:00:00:14:07", "HW12");
        advertise(band, -60);
        final Activity mine = openMyBand();
        until(() -> mine.findViewById(R.id.user_device_goto).getVisibility() == View.VISIBLE);
        final Activity list = tapInList(mine, "HW12");
        band.connect();
        until(list::isFinishing);
        assertEquals("HW12", me.gearCode);
    }

    /** With a band bound, the screen scans and connects the advertised band whose name is the bound one. */
    @Test
    public void reconnectsTheBoundBandByName() throws Exception {
        Store.User me = user("13900001404");
        // The user starts with a band already bound, so the screen opens in its bound view showing
        // gearName.
        me.gearMac = "C0:00:00:00:14:05";
        me.gearName = "Track-ST00005";
        // A second band with a different name reports a stronger signal, so the band chosen must
        // come from the name, not from signal strength.
        advertise(new FakeBand("C0:00:00:00:14:06", "Track-ST00006"), -50);
        FakeBand band = new FakeBand("C0:00:00:00:14:05", "Track-ST00005");
        advertise(band, -60);
        final Activity mine = openMyBand();
        final TextView status = mine.findViewById(R.id.band_device_status);
        until(() -> mine.findViewById(R.id.user_device_bind_root).getVisibility() == View.VISIBLE);
        assertEquals("Track-ST00005", ((TextView) mine.findViewById(R.id.band_device_name)).getText().toString());
        // Runs main-looper work due within two seconds of virtual time, so delayed work the screen
        // posted runs before the band connects.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        band.connect();
        assertEquals("已连接", status.getText().toString());
        // The tracker must hold the bound band's MAC, not the MAC of the stronger band.
        assertEquals(band.mac, TrackerManager.getInstance().getDeviceAddress());
    }
}
