/*
 * Checks both ways of measuring heart rate from the records list. The camera path feeds
 * HeartRateActivity synthetic NV21 frames whose brightness pulses at a known rate, and expects a
 * saved value close to it. The equipment path hands the scanner a QR frame, then drives a
 * FakeEquipment through connect, a series of live readings, and the commands it must receive. Both
 * read the saved readings back from the server's store with bpms.
 */
package com.norlevex.wistomapp.profile;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.equip.FakeEquipment;
import com.norlevex.wistomapp.ui.EqpScanActivity;
import com.norlevex.wistomapp.ui.HRRecordActivity;
import com.norlevex.wistomapp.ui.HeartRateActivity;
import com.norlevex.wistomapp.ui.HeartResultActivity;
import com.norlevex.wistomapp.widget.scanner.ui.EquipmentScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Heart rate measured with the camera or on the equipment, shown and kept; the records list. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {

    /**
     * Copies this user's readings while holding the store's lock, so the caller can inspect them
     * afterwards without it. The list keeps the store's order.
     */
    private static List<Store.Bpm> bpms(Store.User u) {
        List<Store.Bpm> l = new ArrayList<>();
        synchronized (AppHost.SERVER.store()) {
            for (Store.Bpm b : AppHost.SERVER.store().bpms) if (b.userId == u.userId) l.add(b);
        }
        return l;
    }

    @Test
    public void measureWithTheCamera() throws Exception {
        Store.User u = Ui.newUser("心率", 170, 60);
        AppHost.grantAll();
        final Activity records = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HRRecordActivity.class));
        // A new user starts with an empty list, shown by the no-data view.
        Ui.until(() -> records.findViewById(R.id.content_nodata).isShown());
        records.findViewById(R.id.title_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.heart_check_camera).performClick();
        // Chooses the camera method in the dialog and confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_up_commit).performClick();
        HeartRateActivity measure = (HeartRateActivity) AppHost.follow(records, 2000);

        // a fingertip on the lens: red frames whose brightness beats 72 times a minute, 30 frames a second
        int w = 40, h = 30;
        // The 481 frames, i = 0 to 480, cover 16 s. t is each frame's time in whole milliseconds,
        // about 33 ms apart.
        for (int i = 0; i <= 16 * 30; i++) {
            long t = i * 1000L / 30;
            // 1.2 cycles a second is 72 a minute, and luma swings between 88 and 112 around 100.
            int y = (int) (100 + 12 * Math.sin(2 * Math.PI * 1.2 * t / 1000.0));
            // NV21 holds w*h luma bytes followed by w*h/2 interleaved V and U bytes, 1800 bytes
            // here. V at 208 and U at 128 make each frame strongly red.
            byte[] nv21 = new byte[w * h * 3 / 2];
            for (int p = 0; p < w * h; p++) nv21[p] = (byte) y;
            for (int p = w * h; p < nv21.length; p += 2) {
                nv21[p] = (byte) 208;
                nv21[p + 1] = (byte) 128;
            }
            measure.onFrame(nv21, w, h, t);
        }
        Ui.until(() -> "测量结果已保存".equals(ShadowToast.getTextOfLatestToast()));
        int bpm = bpms(u).get(0).bpm;
        // Allows 2 bpm either way, and puts the measured value in the failure message.
        assertTrue(String.valueOf(bpm), Math.abs(bpm - 72) <= 2);
        // The measuring screen ends with result code 3, which is handed back to the list below.
        assertEquals(3, shadowOf(measure).getResultCode());
        assertTrue(Ui.withText(measure.getWindow().getDecorView(), String.valueOf(bpm)) != null);

        // back on the list, the new record shows
        shadowOf(records).receiveResult(shadowOf(records).getNextStartedActivityForResult().intent, 3, null);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(records);
        // After the result and the resume, the list must reload and show the single new record.
        Ui.until(() -> Ui.rows(records, R.id.content_content) == 1);
        assertEquals(String.valueOf(bpm), Ui.text(records, R.id.item_hr_record_bmp));
    }

    @Test
    public void measureOnTheEquipment() throws Exception {
        Store.User u = Ui.newUser("器材心率", 170, 60);
        AppHost.grantAll();
        final Activity records = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HRRecordActivity.class));
        records.findViewById(R.id.title_add).performClick();
        // Choosing the equipment method opens the scanner.
        ShadowDialog.getLatestDialog().findViewById(R.id.heart_check_column).performClick();
        EqpScanActivity scan = (EqpScanActivity) AppHost.follow(records, 2000);
        EquipmentScanFragment scanner = (EquipmentScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);

        FakeEquipment column = new FakeEquipment("C4:7F:51:00:00:02");
        // The QR text carries the equipment id, and the result screen must show that equipment's
        // name below.
        BitMatrix qr = new QRCodeWriter().encode("http://qr-host.example/wx/device.html?id=EQ1002", BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240 * 3 / 2];
        // Only the luma plane is filled, with dark modules at 0 and light ones at 255; the chroma
        // bytes stay 0.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        scanner.decodeFrame(frame, 240, 240);
        final Activity result = AppHost.follow(scan, 5000);
        assertTrue(result instanceof HeartResultActivity);
        assertTrue(Ui.withText(result.getWindow().getDecorView(), "深圳湾公园健身区A 智能漫步机") != null);

        // On connect the equipment must receive 43 then 41, and 44 once the reading is saved.
        column.connect();
        assertEquals("43", column.commands.get(0));
        assertEquals("41", column.commands.get(1));
        // 84 is the mean of the five readings from 80 to 88. The test expects that value and a
        // single saved record, despite eight live updates.
        int[] rates = {0, 80, 82, 0, 84, 86, 88, 120};
        for (int rate : rates) column.live(10, rate, 5);
        Ui.until(() -> "测量结果已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(84, bpms(u).get(0).bpm);
        assertEquals(1, bpms(u).size());
        assertTrue(Ui.withText(result.getWindow().getDecorView(), "84") != null);
        assertTrue(Ui.withText(result.getWindow().getDecorView(), "正常") != null);
        assertEquals("44", column.commands.get(2));
    }
}
