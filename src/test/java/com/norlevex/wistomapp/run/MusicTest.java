/*
 * Tests the music service with Robolectric's shadow media player. Media info is registered for
 * each track URL, because the shadow player rejects sources it does not know. The first test opens
 * the music list from the running screen and builds the service from the intent that screen
 * started. It then plays one track, skips to another, and checks that closing the run pauses
 * playback. A local broadcast receiver collects the play and pause statuses in order. The second
 * test sends a track straight to a freshly created service and destroys the service while it
 * plays.
 */
package com.norlevex.wistomapp.run;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.MusicPageWrapper;
import com.norlevex.wistomapp.service.MusicService;
import com.norlevex.wistomapp.ui.MusicActivity;
import com.norlevex.wistomapp.ui.TracingActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music from the running screen's music button; the service plays, skips, and pauses when the run closes. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void musicPlaysSkipsAndPausesWhenTheRunCloses() throws Exception {
        AppHost.signIn("13800000001");
        AppHost.grantAll();
        AppHost.locateAtPark();
        RunHost.countdownSound();
        List<String> urls = new ArrayList<>();
        String firstName = null;
        for (Store.Music mu : AppHost.SERVER.store().musics) {
            // the list asks for the jogging (2) music
            if (mu.runTypeId != 2) continue;
            if (firstName == null) firstName = mu.musicName;
            urls.add(AppHost.SERVER.store().url(mu.url));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls.get(urls.size() - 1)), new ShadowMediaPlayer.MediaInfo(180000, 300));
        }
        final List<String> status = new ArrayList<>();
        IntentFilter filter = new IntentFilter(MusicService.ACTION_STATUS_MUSIC_PLAY);
        filter.addAction(MusicService.ACTION_STATUS_MUSIC_PAUSE);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status.add(intent.getAction() + " " + intent.getIntExtra(MusicService.PARAM_MUSIC_DURATION, -1));
            }
        }, filter);

        // The controller is kept so that the run can be taken through pause, stop and destroy at
        // the end.
        ActivityController<TracingActivity1> running = Robolectric.buildActivity(TracingActivity1.class).setup();
        TracingActivity1 run = running.get();
        RunHost.pass(6);
        run.findViewById(R.id.free_running_music).performClick();
        MusicActivity music = (MusicActivity) AppHost.follow(run, 2000);
        // the system creates the service the screen starts
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        MusicService service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1).get();
        // Real time passes here for the track list reply to arrive.
        AppHost.waitFor(1000);
        RecyclerView list = (RecyclerView) music.findViewById(R.id.content_content);
        // The list must show exactly the jogging tracks collected above.
        assertEquals(urls.size(), list.getAdapter().getItemCount());
        assertEquals(firstName, "" + ((TextView) list.getChildAt(0).findViewById(R.id.item_music_name)).getText());

        list.getChildAt(0).findViewById(R.id.item_music_play).performClick();
        // One second of looper time is more than the 300 ms preparation delay, so by then the
        // first track has started and announced its duration.
        RunHost.pass(1);
        assertEquals("[ACTION_STATUS_MUSIC_PLAY 180000]", status.toString());
        list.getChildAt(1).findViewById(R.id.item_music_play).performClick();
        RunHost.pass(1);
        ShadowMediaPlayer player = shadowOf(playerOf(service));
        // After the skip, the service's current player holds the second track's URL.
        assertEquals(DataSource.toDataSource(urls.get(1)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        music.findViewById(R.id.title_back).performClick();
        // Back on the running screen asks for confirmation; the dialog's positive button then
        // finishes the run.
        run.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_pos).performClick();
        assertTrue(run.isFinishing());
        running.pause().stop().destroy();
        AppHost.idle();
        // Closing the run, with the music screen already gone, must pause the service's player and
        // send a pause status last.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals("ACTION_STATUS_MUSIC_PAUSE -1", status.get(status.size() - 1));
    }

    @Test
    public void theServiceStopsWhilePlaying() throws Exception {
        String url = AppHost.SERVER.store().url(AppHost.SERVER.store().musics.get(0).url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 300));
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        // MusicEntity is an inner class, so it needs an enclosing MusicPageWrapper instance.
        MusicPageWrapper.MusicEntity track = new MusicPageWrapper().new MusicEntity();
        track.setUrl(url);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(MusicService.ACTION_OPT_MUSIC_DATA).putExtra(MusicService.ACTION_OPT_MUSIC_DATA, track));
        RunHost.pass(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playerOf(service.get())).getState());
        service.destroy();
        // no progress tick runs on the released player
        RunHost.pass(2);
    }

    /**
     * Reads the service's private player field by reflection; renaming that field makes every
     * caller fail with NoSuchFieldException.
     */
    static android.media.MediaPlayer playerOf(MusicService service) throws Exception {
        java.lang.reflect.Field f = MusicService.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (android.media.MediaPlayer) f.get(service);
    }
}
