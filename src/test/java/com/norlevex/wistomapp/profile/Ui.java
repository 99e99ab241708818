package com.norlevex.wistomapp.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the profile tests do as a user: sign up a user of their own, wait for replies, tap texts, pull lists. */
class Ui {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    static Store.User newUser(String nickName, int height, int weight) {
        Store store = AppHost.SERVER.store();
        String phone = String.format("135%08d", SEQ.incrementAndGet() % 100000000);
        Store.User u;
        synchronized (store) {
            u = store.newUser(phone);
            u.nickName = nickName;
            u.sex = 1;
            u.height = height;
            u.weight = weight;
            u.birth = "1990-1-1";
            u.complete = true;
        }
        return AppHost.signIn(phone);
    }

    /** Polls (up to 5 s) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.waitFor(30);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view showing this text in the dialog on top. */
    static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = withText(d.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        AppHost.idle();
    }

    static int rows(Activity a, int recyclerId) {
        RecyclerView rv = (RecyclerView) a.findViewById(recyclerId);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Scrolls the list to its end and drags the refresh layout up, as a finger asking for the next page. */
    static void pullUp(Activity a, int refreshId, int recyclerId) {
        RecyclerView rv = (RecyclerView) a.findViewById(recyclerId);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppHost.idle();
        drag(a.findViewById(refreshId), 400, 0);
    }

    /** Drags the refresh layout down from the top of the list, as a finger asking for page 1 again. */
    static void pullDown(Activity a, int refreshId) {
        ((RecyclerView) ((ViewGroup) a.findViewById(refreshId)).getChildAt(0)).scrollToPosition(0);
        AppHost.idle();
        drag(a.findViewById(refreshId), 0, 400);
    }

    private static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
        AppHost.idle();
    }
}
