/*
 * Checks the rules an equipment session depends on: the login and clock frames, the device's
 * stored history records, totals that carry over a reconnect, a single save on a double finish,
 * and the finish that follows when the device goes idle. Each test reuses EquipmentJobsTest's
 * helpers to create a user and open a session through `session`, which connects the FakeEquipment
 * only once the session screen is up. Results are read both from the device's command log and from
 * the Store, under its lock.
 */
package com.norlevex.wistomapp.equip;

import android.app.Activity;
import android.view.View;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.BicycleActivity;
import com.norlevex.wistomapp.ui.EqpResultActivity;
import com.norlevex.wistomapp.ui.StrollActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.norlevex.wistomapp.equip.EquipmentJobsTest.home;
import static com.norlevex.wistomapp.equip.EquipmentJobsTest.newUser;
import static com.norlevex.wistomapp.equip.EquipmentJobsTest.scanInfo;
import static com.norlevex.wistomapp.equip.EquipmentJobsTest.sessions;
import static com.norlevex.wistomapp.equip.EquipmentJobsTest.text;
import static com.norlevex.wistomapp.equip.EquipmentJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the equipment session rests on: frames and their CRC, the device's history, totals over a reconnect, the idle finish. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentRulesTest {

    static Activity session(String unId, FakeEquipment device) throws Exception {
        Activity info = scanInfo(unId);
        info.findViewById(R.id.scan_info_connect).performClick();
        // The device connects only after the session screen exists, so it is that screen that
        // handles the login.
        Activity session = AppHost.follow(info, 2000);
        device.connect();
        return session;
    }

    static List<String> history(String mac) {
        List<String> l = new ArrayList<>();
        synchronized (AppHost.SERVER.store()) {
            // The Store keeps the mac without colons. Entries are formatted as
            // "createTime/consumeTime" and sorted as strings, which follows time order while the
            // timestamps have the same number of digits.
            for (Store.HistorySport h : AppHost.SERVER.store().historySports) if (h.mac.equals(mac)) l.add(h.createTime + "/" + h.consumeTime);
        }
        Collections.sort(l);
        return l;
    }

    @Test
    public void clockAndHistoryFrames() throws Exception {
        newUser();
        FakeEquipment device = new FakeEquipment("C4:7F:51:00:00:03");
        assertTrue(session("EQ1003", device) instanceof BicycleActivity);
        // every frame written carried its CRC; the clock is ssmmHHddMM, the weekday (Monday 1 .. Sunday 7), yy
        assertEquals("[43, 47, 46, 41, 4E, 42]", device.commands.toString());
        Calendar now = Calendar.getInstance();
        String day = new SimpleDateFormat("ddMM").format(now.getTime()), year = new SimpleDateFormat("yy").format(now.getTime());
        // Calendar counts Sunday as 1 through Saturday as 7; (d + 5) % 7 + 1 maps Monday (2) to 1
        // and Sunday (1) to 7. substring(6) skips ssmmHH, so the check starts at dd.
        assertEquals(day + String.format("%02d", (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) + year, device.clock.substring(6));

        // records keyed by number (a repeated key replaces the earlier one), times in the clock's layout
        device.history(1, "3010081405" + "03" + "25", 600);
        device.history(2, "0000091405" + "03" + "25", 300);
        // Record 1 is sent again with 900, so the stored entry carries 900000, not 600000.
        device.history(1, "3010081405" + "03" + "25", 900);
        device.historyEnd();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The entry "61" is sent after the end mark, so its arrival means the history has
                // been handled.
                return device.commands.contains("61");
            }
        });
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> expected = new ArrayList<>();
        expected.add(f.parse("2025-05-14 08:10:30").getTime() + "/900000");
        expected.add(f.parse("2025-05-14 09:00:00").getTime() + "/300000");
        assertEquals(expected, history("C47F51000003"));

        // the end mark again: nothing more is sent or cleared
        device.historyEnd();
        // Gives the app time to react to the repeated end mark before checking that nothing
        // changed.
        AppHost.waitFor(300);
        assertEquals(2, history("C47F51000003").size());
        assertEquals(1, Collections.frequency(device.commands, "61"));
    }

    @Test
    public void reconnectKeepsTheSessionTotals() throws Exception {
        Store.User u = newUser();
        home(u);
        FakeEquipment device = new FakeEquipment("C4:7F:51:00:00:04");
        Activity stroll = session("EQ1004", device);
        assertTrue(stroll instanceof StrollActivity);
        device.live(1000, 90, 100);
        // 1000 steps at half a metre each gives 500 m, shown as 0.5.
        assertEquals("0.5", text(stroll, R.id.equipment_distance));

        // the link drops; the app reconnects, logs in again, and the count starts over on the device
        device.drop();
        device.connect();
        // The reconnect repeats the full six-command login.
        assertEquals("[43, 47, 46, 41, 4E, 42, 43, 47, 46, 41, 4E, 42]", device.commands.toString());
        device.live(200, 92, 20);
        // The 200 new steps add 100 m to the earlier 500, so the totals carry over the reconnect
        // instead of starting from zero.
        assertEquals("0.6", text(stroll, R.id.equipment_distance));
        assertEquals("30.82", text(stroll, R.id.equipment_calorie));
        assertEquals("40/30", text(stroll, R.id.stroll_run_times));

        stroll.findViewById(R.id.bycircle_finish).performClick();
        AppHost.follow(stroll, 5000);
        Store.Run run = sessions(u).get(0);
        assertEquals(600.0, run.distance, 0);
        // The stored steps are the sum of both parts of the session: 1000 + 200.
        assertEquals(1200, run.stepNum);
        assertEquals(30.82, run.consumeCalorie, 0);
    }

    /** The bicycle logs in and starts again after every drop, however often the link drops. */
    @Test
    public void bicycleSessionOutlivesRepeatedDrops() throws Exception {
        newUser();
        FakeEquipment device = new FakeEquipment("C4:7F:51:00:00:02");
        Activity bicycle = session("EQ1002", device);
        for (int i = 0; i < 3; i++) {
            device.drop();
            device.connect();
        }
        assertFalse(bicycle.isFinishing());
        // The login is sent four times: once on the first connect and once after each of the three
        // drops.
        assertEquals(4, Collections.frequency(device.commands, "41"));
    }

    @Test
    public void everyReconnectStartsTheSessionAgain() throws Exception {
        home(newUser());
        FakeEquipment device = new FakeEquipment("C4:7F:51:00:00:04");
        // The walking screen must log in again after every drop, just as the bicycle does.
        assertTrue(session("EQ1004", device) instanceof StrollActivity);
        for (int i = 0; i < 3; i++) {
            device.drop();
            device.connect();
        }
        assertEquals(4, Collections.frequency(device.commands, "41"));
    }

    @Test
    public void finishTappedTwiceSavesTheSessionOnce() throws Exception {
        Store.User u = newUser();
        home(u);
        FakeEquipment device = new FakeEquipment("C4:7F:51:00:00:04");
        Activity stroll = session("EQ1004", device);
        device.live(100, 90, 10);
        stroll.findViewById(R.id.bycircle_finish).performClick();
        // The second tap comes before the first save has finished.
        stroll.findViewById(R.id.bycircle_finish).performClick();
        assertTrue(AppHost.follow(stroll, 5000) instanceof EqpResultActivity);
        // Gives a second save, if one were made, time to reach the Store before the count is
        // taken.
        AppHost.waitFor(300);
        assertEquals(1, sessions(u).size());
    }

    @Test
    public void idleSessionFinishesItself() throws Exception {
        Store.User u = newUser();
        home(u);
        FakeEquipment device = new FakeEquipment("C4:7F:51:00:00:02");
        Activity bicycle = session("EQ1002", device);
        assertTrue(bicycle instanceof BicycleActivity);
        // Steps stay at 50 while the third value rises by one per frame; after ten such frames no
        // tip is shown yet.
        for (int i = 0; i < 10; i++) device.live(50, 80, 10 + i);
        assertEquals(View.INVISIBLE, bicycle.findViewById(R.id.bycircle_tips).getVisibility());
        device.live(50, 80, 20);
        // The eleventh unchanged frame brings up the idle tip.
        assertEquals(View.VISIBLE, bicycle.findViewById(R.id.bycircle_tips).getVisibility());
        for (int i = 0; i < 5; i++) device.live(50, 80, 21 + i);
        AppHost.waitFor(300);
        // Five more frames still save nothing.
        assertTrue(sessions(u).isEmpty());

        device.live(50, 80, 26);
        // The seventeenth unchanged frame finishes the session by itself, and the stored steps are
        // the count that stopped changing.
        assertTrue(AppHost.follow(bicycle, 5000) instanceof EqpResultActivity);
        assertEquals(1, sessions(u).size());
        assertEquals(50, sessions(u).get(0).stepNum);
    }
}
