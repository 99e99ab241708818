package com.norlevex.wistomapp.run;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the run and music tests share: a fresh runner, the countdown sound, time passing. */
class RunHost {

    /** A new signed-in user of 60 kg, so tests that keep runs do not meet each other's. */
    static Store.User newRunner(String phone) {
        Store.User u = AppHost.SERVER.store().newUser(phone);
        u.weight = 60;
        u.nickName = "跑者" + phone.substring(7);
        AppHost.signIn(phone);
        return u;
    }

    /** The host's media player knows the countdown sound; the array gets the player the app creates. */
    static ShadowMediaPlayer[] countdownSound() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/raw/" + R.raw.ready_go),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        final ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                if (created[0] == null) created[0] = shadow;
            }
        });
        return created;
    }

    /** Seconds pass on the main looper's clock (timers, polls, animations), and a little real time for replies. */
    static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        AppHost.idle();
    }

    static List<Store.Run> runsOf(Store.User u) {
        List<Store.Run> l = new ArrayList<>();
        for (Store.Run r : AppHost.SERVER.store().runs) if (r.userId == u.userId) l.add(r);
        return l;
    }

    static List<Store.Post> postsOf(Store.User u) {
        List<Store.Post> l = new ArrayList<>();
        for (Store.Post p : AppHost.SERVER.store().posts) if (p.userId == u.userId) l.add(p);
        return l;
    }
}
