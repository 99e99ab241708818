/*
 * Walks a new account through the three profile screens, then checks what the server returns for
 * the stored token. newAccount creates the user and token directly in the server's store,
 * reproducing the state a code login leaves, so no login screen is needed. The pickers are moved
 * by synthetic touch drags rather than setters, and tag buttons are found by their visible text.
 * Once the tags screen leads to MainActivity, loginInfo asks the server for the saved profile. The
 * second test skips every step and checks the defaults instead.
 */
package com.norlevex.wistomapp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.FavoriteSportsActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.RegisterDoneActivity;
import com.norlevex.wistomapp.ui.RegisterInfoActivity;
import com.norlevex.wistomapp.utils.SharePreferceUtil;
import com.norlevex.wistomapp.widget.wheelpicker.widgets.CustomPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new account completes its profile: nickname and sex, height, weight and birth, then sports tags. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Store store = AppHost.SERVER.store();

    /** The state a code login with errCode 1 leaves: a token for a new user, not yet logged in. */
    private Store.User newAccount() {
        Store.User user;
        // The store's lock spans both calls, so the new user and its token are made together.
        synchronized (store) {
            user = store.newUser(PhoneLoginTest.newPhone());
            SharePreferceUtil.setUserToken(app, store.newToken(user));
        }
        SharePreferceUtil.setUserLogin(app, false);
        return user;
    }

    /** A finger drags the view by dx, dy in 40 moves, most of them not whole pixels, and lets go without a fling. */
    private static void drag(View view, int dx, int dy) {
        // All events share one base time: moves come every 25 ms over 1 s, and the lift comes 500
        // ms after the last move.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            // Each step is dx/40 and dy/40, so a 50 px drag moves 1.25 px at a time. The
            // half-second still gap before ACTION_UP leaves no speed for a fling.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 25, MotionEvent.ACTION_MOVE, x + dx * i / 40f, y + dy * i / 40f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Half a second of main-looper time lets the picker handle the release before the draw
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The display redraws the screen, which lets the view's settling scroll end (legacy graphics draw nothing).
        View root = view.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static TextView withText(View view, String text) {
        // Searches depth-first, parents before children. The first view whose whole text equals
        // the string wins, and null means none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Because the ViewGroup check sits in the loop condition, a leaf view ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps next on the tags screen and waits for MainActivity. */
    private static void finish(Activity tags) throws Exception {
        tags.findViewById(R.id.infomation_next).performClick();
        // Fails unless MainActivity follows within 5 s.
        assertTrue(AppHost.follow(tags, 5000) instanceof MainActivity);
    }

    @Test
    public void newAccountSavesItsProfile() throws Exception {
        AppHost.locateAtPark();
        Store.User user = newAccount();
        // Starts at RegisterDoneActivity directly, where a code login for a new phone would leave
        // off.
        Activity done = AppHost.start(new Intent(app, RegisterDoneActivity.class));
        ((EditText) done.findViewById(R.id.regist_nickname)).setText("Runner Lin");
        done.findViewById(R.id.regist_sex_girl).performClick();
        // The nickname and the girl button become the nickname and sex 2 asserted below; the skip
        // test leaves sex at 1.
        done.findViewById(R.id.infomation_next).performClick();

        Activity info = AppHost.follow(done, 1000);
        assertTrue(info instanceof RegisterInfoActivity);
        // From the skip test's defaults of 170 cm, 70 kg and 1985-8-8, these drags must end at 175
        // cm, 62 kg and 1982-8-8. That is 50 px left on height, 80 px right on weight, and three
        // fifths of the picker's height down its first column.
        drag(info.findViewById(R.id.register_info_height), -50, 0);
        drag(info.findViewById(R.id.register_info_weight), 80, 0);
        CustomPicker birth = info.findViewById(R.id.dialog_datepicker_cur);
        drag(birth.getChildAt(0), 0, birth.getHeight() / 5 * 3);
        info.findViewById(R.id.infomation_next).performClick();

        Activity tags = AppHost.follow(info, 1000);
        assertTrue(tags instanceof FavoriteSportsActivity);
        // Gives the tag list half a second to fill before searching it by text.
        AppHost.waitFor(500);
        withText(tags.getWindow().getDecorView(), "瑜伽").performClick();
        withText(tags.getWindow().getDecorView(), "认识朋友").performClick();
        finish(tags);

        assertTrue(SharePreferceUtil.getUserIsLogin(app));
        UserInfoWrapper.UserInfoEntity saved = loginInfo();
        assertEquals("Runner Lin", saved.getNickName());
        assertEquals(2, saved.getSex());
        assertEquals(175, saved.getHeight());
        assertEquals(62, saved.getWeight());
        assertEquals("1982-8-8", saved.getBirth());
        // The two chosen tags fill favorite and favorite2, and the unused third slot is an empty
        // string.
        assertEquals("瑜伽", user.favorite);
        assertEquals("认识朋友", user.favorite2);
        assertEquals("", user.favorite3);
    }

    @Test
    public void skipGoesStraightToTheTagsAndSavesTheDefaults() throws Exception {
        AppHost.locateAtPark();
        Store.User user = newAccount();
        Activity done = AppHost.start(new Intent(app, RegisterDoneActivity.class));
        ((EditText) done.findViewById(R.id.regist_nickname)).setText("");
        // Skipping from the first screen bypasses the body-data screen and opens the tags
        // directly.
        done.findViewById(R.id.title_skip).performClick();
        Activity tags = AppHost.follow(done, 1000);
        assertTrue(tags instanceof FavoriteSportsActivity);
        AppHost.waitFor(300);
        finish(tags);

        UserInfoWrapper.UserInfoEntity saved = loginInfo();
        // An empty nickname comes back saved as digits only.
        assertTrue(saved.getNickName().matches("\\d+"));
        assertEquals(1, saved.getSex());
        assertEquals(170, saved.getHeight());
        assertEquals(70, saved.getWeight());
        assertEquals("1985-8-8", saved.getBirth());
        // With no tag tapped, favorite stays empty.
        assertEquals("", user.favorite);
    }

    /** What getLoginInfo answers for the stored token. */
    private UserInfoWrapper.UserInfoEntity loginInfo() throws Exception {
        // The callback may run on another thread, so the reply is passed through an
        // AtomicReference.
        final AtomicReference<UserInfoWrapper> reply = new AtomicReference<>();
        HttpRequestManager.getLoginInfo(app, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(UserInfoWrapper response) {
                reply.set(response);
            }
        });
        // Polls up to 250 times, 20 ms apart, for the reply.
        for (int i = 0; i < 250 && reply.get() == null; i++) {
            AppHost.waitFor(20);
        }
        assertEquals(0, reply.get().getErrCode());
        return reply.get().getObj();
    }
}
