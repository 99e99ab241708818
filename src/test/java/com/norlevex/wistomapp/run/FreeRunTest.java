package com.norlevex.wistomapp.run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.ShareSnsActivity;
import com.norlevex.wistomapp.ui.TrackQueryActivity;
import com.norlevex.wistomapp.ui.TracingActivity1;
import com.norlevex.wistomapp.ui.fragment.FragmentMusicFree;
import com.norlevex.wistomapp.utils.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A free run with a GPS track, from the sports tab to the track shared in the community. */
@RunWith(RobolectricTestRunner.class)
public class FreeRunTest {
    static final double LAT = 22.5235, LNG = 113.9560;
    // 0.00018 degrees of latitude is 20.04 m: 14 steps of 1.4 m, 0.96 kcal at 60 kg and 0.8 (the seed's default run type)
    static final double M20 = 0.00018;

    @Test
    public void freeRunFromSportsTabToCommunityPost() throws Exception {
        Store.User user = RunHost.newRunner("13900070001");
        AppHost.grantAll();
        AppHost.locate(LAT, LNG);
        ShadowMediaPlayer[] sound = RunHost.countdownSound();
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // the free-run page of the sports tab (its pager opens on the trail page beside it)
        Fragment sports = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_training);
        for (Fragment page : sports.getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentMusicFree) page.getView().findViewById(R.id.fragment_music_start).performClick();
        }
        TracingActivity1 run = (TracingActivity1) AppHost.follow(main, 3000);
        assertEquals(DataSource.toDataSource("android.resource://" + run.getPackageName() + "/raw/" + R.raw.ready_go), sound[0].getDataSource());
        RunHost.pass(6);
        for (int i = 0; i < 3; i++) {
            AppHost.locate(LAT + i * M20, LNG);
            RunHost.pass(5);
        }
        run.findViewById(R.id.music_running_stop).performClick();
        AppHost.idle();
        assertEquals("0.04", text(run, R.id.music_running_distance));
        // ended with a double tap: the run is stored once
        run.findViewById(R.id.music_running_end).performClick();
        run.findViewById(R.id.music_running_end).performClick();

        TrackQueryActivity result = (TrackQueryActivity) AppHost.follow(run, 5000);
        // a tap on save before the map is up (a second after the screen opens) is let go
        result.findViewById(R.id.trackquery_screen).performClick();
        assertEquals(1, RunHost.runsOf(user).size());
        RunHost.pass(2);
        // start marker, line, end marker
        assertEquals(3, overlays((MapView) result.findViewById(R.id.track_query_mapView)).size());
        result.findViewById(R.id.trackquery_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_shequ).performClick();
        RunHost.pass(1);

        ShareSnsActivity share = (ShareSnsActivity) AppHost.follow(result, 3000);
        AppHost.waitFor(1000);
        ((EditText) share.findViewById(R.id.send_sns_content)).setText("跑完了");
        share.findViewById(R.id.send_sns_add).performClick();
        AppHost.waitFor(1000);
        assertTrue(share.isFinishing());
        Store.Post post = RunHost.postsOf(user).get(0);
        assertEquals("跑完了", post.content);
        try (InputStream image = new URL(post.imgs.get(0)).openStream()) {
            assertNotNull(BitmapFactory.decodeStream(image));
        }

        // the same image to a WeChat chat through the share stand-in, then kept as a file
        result.findViewById(R.id.trackquery_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        AppHost.idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.trackquery_screen).performClick();
        assertEquals("图片已保存到本地", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RunHost.runsOf(user).size());

        // a result left within its first second: its track comes in after it is gone and goes nowhere
        Robolectric.buildActivity(TrackQueryActivity.class, result.getIntent()).setup().pause().stop().destroy();
        RunHost.pass(2);
    }

    /** Distance, steps and calories come from accepted segments only; a pause counts neither way nor time. */
    @Test
    public void trackCountsAcceptedSegmentsAndNoPause() throws Exception {
        Store.User user = RunHost.newRunner("13900070002");
        GlobalVariable.userInfoEntity.setWeight(60);
        AppHost.grantAll();
        AppHost.locate(LAT, LNG);
        RunHost.countdownSound();
        TracingActivity1 run = (TracingActivity1) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TracingActivity1.class));
        RunHost.pass(6);
        double[] way = {0, 0.00001 /* 1 m: jitter */, M20, M20 + 0.0009 /* 100 m: a jump */, 2 * M20};
        for (double d : way) {
            AppHost.locate(LAT + d, LNG);
            RunHost.pass(5);
        }
        assertEquals("0.04", text(run, R.id.music_running_distance));
        assertEquals("28", text(run, R.id.music_running_steps));
        assertEquals("1.92", text(run, R.id.music_running_kaluli));

        run.findViewById(R.id.music_running_stop).performClick();
        AppHost.idle();
        String time = text(run, R.id.music_running_time);
        // a 60 m walk in the pause: the run goes on from where it is resumed
        AppHost.locate(LAT + 5 * M20, LNG);
        RunHost.pass(10);
        assertEquals(time, text(run, R.id.music_running_time));
        run.findViewById(R.id.music_running_continue).performClick();
        RunHost.pass(5);
        AppHost.locate(LAT + 6 * M20, LNG);
        RunHost.pass(5);
        assertEquals("0.06", text(run, R.id.music_running_distance));
        run.findViewById(R.id.music_running_stop).performClick();
        AppHost.idle();
        run.findViewById(R.id.music_running_end).performClick();
        AppHost.follow(run, 5000);

        Store.Run kept = RunHost.runsOf(user).get(0);
        assertEquals(1, kept.stype);
        assertEquals(60.0, kept.distance, 0);
        assertEquals(42, kept.stepNum);
        assertEquals(2.88, kept.consumeCalorie, 0);
        assertEquals(text(run, R.id.music_running_time), DisplayUtil.countDown2Time(kept.consumeTime));
    }

    /** A runner who gets 60 m on between two fixes (a missed poll) is tracked on from where he is. */
    @Test
    public void trackGoesOnAfterAMissedPoll() throws Exception {
        RunHost.newRunner("13900070003");
        AppHost.grantAll();
        AppHost.locate(LAT, LNG);
        RunHost.countdownSound();
        TracingActivity1 run = (TracingActivity1) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TracingActivity1.class));
        RunHost.pass(6);
        double[] way = {0, M20, 4 * M20 /* 60 m on */, 5 * M20, 6 * M20};
        for (double d : way) {
            AppHost.locate(LAT + d, LNG);
            RunHost.pass(5);
        }
        assertEquals("0.04", text(run, R.id.music_running_distance));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static List<Object> overlays(MapView view) throws Exception {
        Field f = BaiduMap.class.getDeclaredField("overlays");
        f.setAccessible(true);
        return (List<Object>) f.get(view.getMap());
    }
}
