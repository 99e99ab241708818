/*
 * Drives a full trail run with a band connected. It sets up the fake band, puts the phone at the
 * park, and signs in a user stored with weight 60. It then connects the tracker and checks its
 * state before any screen opens. From the way select screen it starts a run and pushes two heart
 * rate notifications. It checks that the run screen shows the later one, then ends the run and
 * checks that the result screen shows the mean of both.
 */
package com.belnolix.devicelib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.WaySelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static com.norlevex.wistomapp.trail.TrailRunTest.next;
import static com.norlevex.wistomapp.trail.TrailRunTest.slide;
import static com.norlevex.wistomapp.trail.TrailRunTest.text;
import static com.norlevex.wistomapp.trail.TrailRunTest.tick;
import static com.norlevex.wistomapp.trail.TrailRunTest.until;
import static org.junit.Assert.assertEquals;

/** With a band connected (played by FakeBand): the trail screen shows its heart rate, and the result keeps the mean. */
@RunWith(RobolectricTestRunner.class)
public class TrailHeartRateTest {

    @Test
    public void showsTheConnectedBandsHeartRate() throws Exception {
        FakeBand.setUp();
        AppHost.locateAtPark();
        // Pauses the Robolectric choreographer and gives it a 50 ms frame delay, so frame
        // callbacks follow the looper clock instead of running as soon as they are posted.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        AppHost.SERVER.store().newUser("13911110005").weight = 60;
        AppHost.signIn("13911110005");
        FakeBand band = new FakeBand("C0:00:00:00:08:01", "HW12ABCDEFG");
        // The protocol type is set on the manager before connectDevice is called, so the
        // connection is made with it in place.
        TrackerManager.getInstance().setProtocolType(1);
        TrackerManager.getInstance().connectDevice(band.baseDevice(DeviceType.Tracker));
        band.connect();
        tick(2);
        // The tracker has to report state 5 after two ticks, because the run below expects an
        // already connected band.
        assertEquals(5, TrackerManager.getInstance().getConnectState());

        final Activity select = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WaySelectActivity.class));
        // The start button is clicked only after the select screen has loaded a way name.
        until(() -> text(select, R.id.way_select_way_name).length() > 0);
        select.findViewById(R.id.way_select_way_start).performClick();
        Activity run = next(select);
        // Before any notification arrives, the run screen shows the placeholder "--".
        assertEquals("--", text(run, R.id.music_running_heartrate));
        // Two readings, 90 and then 110, arrive on the same characteristic; after one tick the
        // field shows only the later one, 110.
        band.notify("2a37", new byte[]{0x00, 90});
        band.notify("2a37", new byte[]{0x00, 110});
        tick(1);
        assertEquals("110", text(run, R.id.music_running_heartrate));

        // The drag helper is slid before the finish touch is clicked, and the result screen is
        // then taken as the next started activity.
        slide(run.findViewById(R.id.get_order_drag_helper));
        run.findViewById(R.id.fragment_music_touch).performClick();
        Activity result = next(run);
        assertEquals(View.VISIBLE, result.findViewById(R.id.way_result_heartrate_lable).getVisibility());
        // The result keeps the mean of both readings, (90 + 110) / 2 = 100, shown with the leading
        // space the assertion expects.
        assertEquals(" 100", text(result, R.id.way_result_heartrate));
    }
}
