package com.norlevex.wistomapp.equip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;
import com.norlevex.wistomapp.ui.EqpRecordActivity;
import com.norlevex.wistomapp.ui.EqpResultActivity;
import com.norlevex.wistomapp.ui.EqpScanActivity;
import com.norlevex.wistomapp.ui.EqpScanInfoActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.NearbyEqpsActivity;
import com.norlevex.wistomapp.ui.ShareSnsActivity;
import com.norlevex.wistomapp.ui.StrollActivity;
import com.norlevex.wistomapp.ui.VideoPlayActivity;
import com.norlevex.wistomapp.widget.scanner.ui.EquipmentScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart equipment, from the screens the app opens, against the stand-in server and a played device. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobsTest {

    /** A user of their own (60 kg), signed in, at the park. */
    static Store.User newUser() throws Exception {
        Store.User u;
        // Created under the Store's lock, the same lock every Store reader here takes, so the
        // fields are set before other code can see the user.
        synchronized (AppHost.SERVER.store()) {
            // Phone is "139" plus the clock's nanoseconds mod 10^8, zero-padded to eight digits; a
            // reading ending in 12345678 gives 13912345678.
            u = AppHost.SERVER.store().newUser("139" + String.format("%08d", System.nanoTime() % 100000000));
            u.nickName = "器材用户";
            u.weight = 60;
            u.height = 170;
            u.complete = true;
        }
        // Permissions, sign-in and park location must all be in place before any screen starts,
        // since the screens read them on launch.
        AppHost.grantAll();
        AppHost.signIn(u.phone);
        AppHost.locateAtPark();
        return u;
    }

    /** The home screen, once it has loaded the user's profile. */
    static Activity home(final Store.User u) throws Exception {
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The main screen loads the profile asynchronously; matching the user id keeps an earlier
        // user's profile from satisfying the wait.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalVariable.userInfoEntity != null && GlobalVariable.userInfoEntity.getUserId() == u.userId;
            }
        });
        return main;
    }

    /** The device card EqpScanActivity opens for this QR id, built as it builds it from the server's answer. */
    static Activity scanInfo(String unId) throws Exception {
        Store s = AppHost.SERVER.store();
        Store.Equipment e = s.equipment(unId);
        Store.EqpType t = s.eqpType(e.typeId);
        EqpDeviceInfo info = new EqpDeviceInfo();
        info.setUnId(unId);
        // Inserts a colon after every pair of characters except the last: "C47F51000001" becomes
        // "C4:7F:51:00:00:01".
        info.setAddress(e.mac.replaceAll("(..)(?!$)", "$1:"));
        info.setCode(t.code);
        info.setId(t.id);
        info.setName(t.name);
        info.setYardName(e.yardName);
        info.setRunType(t.runType);
        info.setVideo(s.url(t.video));
        info.setImg(s.url(t.img));
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), EqpScanInfoActivity.class).putExtra("eqp_scan_info", info));
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed before the first check, so a condition that is already true
        // returns at once and a false one fails after about 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            // Fails the test with "timed out" instead of looping forever; otherwise it sleeps 20
            // ms per round.
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.waitFor(20);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void seconds(int n) {
        // Runs every main-looper task due within the next n seconds of virtual time, which is how
        // the session timer is advanced without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    static List<Store.Run> sessions(Store.User u) {
        List<Store.Run> l = new ArrayList<>();
        synchronized (AppHost.SERVER.store()) {
            // Keeps only this user's runs whose stype is 3; the copy is taken under the lock so
            // callers can iterate it freely.
            for (Store.Run r : AppHost.SERVER.store().runs) if (r.userId == u.userId && r.stype == 3) l.add(r);
        }
        return l;
    }

    /** A camera frame (NV21) showing this text as a QR code. */
    static byte[] qrFrame(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 is a size×size luma plane followed by half as many chroma bytes: 240 gives 57600 +
        // 28800 = 86400 bytes.
        byte[] nv21 = new byte[size * size * 3 / 2];
        // Byte i of the luma plane is pixel (i % size, i / size): dark modules become 0 and light
        // ones 255. All chroma bytes are set to 128, the neutral value.
        for (int i = 0; i < nv21.length; i++) nv21[i] = (byte) (i >= size * size ? 128 : m.get(i % size, i / size) ? 0 : 255);
        return nv21;
    }

    @Test
    public void workOutOnEquipment() throws Exception {
        final Store.User u = newUser();
        FakeEquipment bike = new FakeEquipment("C4:7F:51:00:00:01");
        Activity main = home(u);
        ((ViewPager) main.findViewById(R.id.content_vp)).setCurrentItem(2, false);
        final View tab = (View) main.findViewById(R.id.equipment_connect).getParent();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // A fresh user has no sessions yet, so the total reads zero calories.
                return text(tab, R.id.fragment_music_steps).equals("0.0卡路里");
            }
        });

        tab.findViewById(R.id.equipment_connect).performClick();
        EqpScanActivity scan = (EqpScanActivity) AppHost.follow(main, 2000);
        EquipmentScanFragment scanner = (EquipmentScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
        // Feeds the encoded frame straight into the scanner's decoder, bypassing the camera; the
        // id in the URL selects the equipment record.
        scanner.decodeFrame(qrFrame("http://qr-host.example/wx/device.html?id=EQ1001", 240), 240, 240);
        Activity info = AppHost.follow(scan, 5000);
        assertEquals("智能健身车", text(info, R.id.scan_info_name));
        assertEquals("深圳湾公园健身区A", text(info, R.id.scan_info_company));
        info.findViewById(R.id.scan_info_video).performClick();
        assertTrue(AppHost.follow(info, 2000) instanceof VideoPlayActivity);

        info.findViewById(R.id.scan_info_connect).performClick();
        Activity stroll = AppHost.follow(info, 2000);
        assertTrue(stroll instanceof StrollActivity);
        bike.connect();
        // Connecting must send exactly these six commands, in this order, before any live data is
        // accepted.
        assertEquals("[43, 47, 46, 41, 4E, 42]", bike.commands.toString());
        bike.live(120, 96, 30);
        // The first live frame is sent, then 61 seconds of looper time pass, so the timer reads a
        // full minute when the second frame arrives.
        seconds(61);
        bike.live(300, 100, 90);
        assertEquals("100", text(stroll, R.id.bycircle_hr));
        assertEquals("00:01:00", text(stroll, R.id.bycircle_time));
        assertEquals("10/30", text(stroll, R.id.stroll_run_times));
        // The expected figures assume half a metre per step: 300 steps give 150 m, shown here as
        // 0.15 and stored as 150.
        assertEquals("0.15", text(stroll, R.id.equipment_distance));
        assertEquals("7.70", text(stroll, R.id.equipment_calorie));

        stroll.findViewById(R.id.bycircle_finish).performClick();
        Activity result = AppHost.follow(stroll, 5000);
        assertTrue(result instanceof EqpResultActivity);
        // Finishing must end with these two commands to the device, checked as the last two
        // entries so the earlier login commands don't matter.
        assertEquals("[44, 4E]", bike.commands.subList(bike.commands.size() - 2, bike.commands.size()).toString());
        assertEquals("300", text(result, R.id.eqp_result_step));
        assertEquals("用时 00:01:00", text(result, R.id.eqp_result_time));
        // The heart-rate label is the second child of the value view's parent.
        assertEquals("心率", ((TextView) ((ViewGroup) result.findViewById(R.id.eqp_result_heartrate).getParent()).getChildAt(1)).getText().toString());
        Store.Run run = sessions(u).get(0);
        assertEquals(8, run.deviceType);
        assertEquals(150.0, run.distance, 0);
        assertEquals(7.7, run.consumeCalorie, 0);
        // The stored time is in milliseconds and matches the 00:01:00 on screen.
        assertEquals(60000, run.consumeTime);
        until(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (AppHost.SERVER.store()) {
                    // Polls for the device-data upload tagged with this user. If one arrives with
                    // a different mac, the check keeps returning false and `until` fails.
                    for (Store.EqpData d : AppHost.SERVER.store().eqpData)
                        if (String.valueOf(u.userId).equals(d.params.get("userId"))) return d.params.get("mac").equals("C4:7F:51:00:00:01");
                }
                return false;
            }
        });

        result.findViewById(R.id.eqp_result_share).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()).findViewById(R.id.share_shequ).performClick();
        // The share runs through the main looper, so it must be idled before the started activity
        // can be read.
        AppHost.idle();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(ShareSnsActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets a path to an image file written on disk; a non-empty file shows
        // the screenshot was actually saved.
        assertTrue(new File(share.getStringExtra("bitmap")).length() > 0);

        // back home, the tab shows the session in the total
        final View again = (View) home(u).findViewById(R.id.equipment_connect).getParent();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(again, R.id.fragment_music_steps).equals("7.7卡路里");
            }
        });
    }

    @Test
    public void reportBrokenEquipment() throws Exception {
        final Store.User u = newUser();
        Activity info = scanInfo("EQ1002");
        info.findViewById(R.id.scan_info_report).performClick();
        Activity report = AppHost.follow(info, 2000);
        EditText content = report.findViewById(R.id.about_content);
        // Input that is only spaces must be rejected exactly like empty input: a toast appears and
        // no result dialog opens.
        content.setText("   ");
        report.findViewById(R.id.about_commit).performClick();
        assertEquals("请输入您要上报的内容", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        content.setText("座椅松动");
        // The counter shows the characters typed against the limit of 160.
        assertEquals("4/160", text(report, R.id.about_content_length));
        report.findViewById(R.id.about_commit).performClick();
        // The submission is asynchronous; the result dialog only appears once the server has
        // answered.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!text(dialog.getWindow().getDecorView(), R.id.eqp_report_result_title).equals("提交失败"));
        Store.EqpReport kept = null;
        synchronized (AppHost.SERVER.store()) {
            // Keeps the last report in the Store's list that belongs to this user.
            for (Store.EqpReport r : AppHost.SERVER.store().eqpReports) if (r.userId == u.userId) kept = r;
        }
        assertEquals("EQ1002", kept.unId);
        assertEquals("座椅松动", kept.content);
    }

    @Test
    public void equipmentHistory() throws Exception {
        AppHost.grantAll();
        // A seeded account whose sessions already exist; the expected count is read from the
        // Store, not fixed in the test.
        Store.User u = AppHost.signIn("13800000001");
        int bikes = 0;
        for (Store.Run r : sessions(u)) if (r.deviceType == 8) bikes++;
        Activity record = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), EqpRecordActivity.class));
        final RecyclerView list = record.findViewById(R.id.eqp_record_history);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals("智能健身车", text(list.getChildAt(0), R.id.item_eqp_name));
        int last = list.getAdapter().getItemCount() - 1;
        // Rows only get view holders once laid out, so the list is scrolled to the end and idled
        // before searching for the total row.
        list.scrollToPosition(last);
        AppHost.idle();
        View total = null;
        for (int i = 0; i <= last; i++) {
            // findViewHolderForAdapterPosition gives null for rows that are not laid out, hence
            // the null check. If no row matches, total stays null and the next line throws.
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView.getId() == R.id.item_eqp_record && text(h.itemView, R.id.item_ranking_name).equals("智能健身车")) total = h.itemView;
        }
        assertEquals(String.valueOf(bikes), text(total, R.id.item_ranking_number));

        total.performClick();
        Activity times = AppHost.follow(record, 2000);
        assertEquals("智能健身车运动数据", text(times, R.id.title_name));
        final RecyclerView history = times.findViewById(R.id.content_content);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter() != null;
            }
        });
        // The detail list must hold exactly as many entries as the Store has sessions with
        // deviceType 8.
        assertEquals(bikes, history.getAdapter().getItemCount());
    }

    @Test
    public void findNearbyEquipmentAndNavigate() throws Exception {
        AppHost.grantAll();
        AppHost.signIn("13800000002");
        AppHost.locateAtPark();
        final Activity nearby = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), NearbyEqpsActivity.class));
        final RecyclerView list = nearby.findViewById(R.id.content_content);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for more than one row makes sure the ordering check below compares at
                // least two rows.
                return list.getAdapter() != null && list.getChildCount() > 1;
            }
        });
        double previous = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Strips everything except digits and dots before parsing, so a label such as "1.2km"
            // reads as 1.2; each distance must be at least the previous one.
            double km = Double.parseDouble(text(list.getChildAt(i), R.id.item_eqps_distance).replaceAll("[^0-9.]", ""));
            assertTrue(km >= previous);
            previous = km;
        }
        Store.Equipment nearest = AppHost.SERVER.store().equipment("EQ1002");
        assertEquals("智能漫步机", text(list.getChildAt(0), R.id.item_eqps_name));
        View go = list.getChildAt(0).findViewById(R.id.item_eqps_going);

        // no map app: the web map, at the equipment's point
        go.performClick();
        Uri web = shadowOf(nearby).getNextStartedActivity().getData();
        // The message includes the full URI so a failure shows what was actually opened.
        assertTrue(web.toString(), web.getQueryParameter("location").equals(nearest.lat + "," + nearest.lng));

        // a map app: chosen from the sheet, given the point converted for it
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        // Registering the package is enough for the app's installed-apps check to find the map
        // app, so tapping go now opens the choice sheet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        go.performClick();
        sheetItem("高德地图").performClick();
        Intent nav = shadowOf(nearby).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertEquals(nearest.lat - 0.006, Double.parseDouble(nav.getData().getQueryParameter("dlat")), 0.001);
        assertEquals(nearest.lng - 0.0065, Double.parseDouble(nav.getData().getQueryParameter("dlon")), 0.001);

        // the app cannot take it: the toast names that app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        go.performClick();
        sheetItem("高德地图").performClick();
        assertEquals("您尚未安装高德地图或地图版本过低", ShadowToast.getTextOfLatestToast());
    }

    static View sheetItem(String name) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Fails with an assertion when the sheet has no view with this text, rather than with an
        // index error on the next line.
        assertNotNull(found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }
}
