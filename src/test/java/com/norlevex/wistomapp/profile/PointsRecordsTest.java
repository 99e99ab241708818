/*
 * Seeds points and runs straight into the server's store, then opens the points, records and
 * ranking screens and checks what they list. Lists load in pages of 10: a pull-up fetches the next
 * page, and a pull-down refresh starts again from page 1. The ranking test also leaves a ranking
 * screen while the store is locked, so its answers arrive after it is gone.
 */
package com.norlevex.wistomapp.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.PointsActivity;
import com.norlevex.wistomapp.ui.PointsMarketActivity;
import com.norlevex.wistomapp.ui.PointsRecordActivity;
import com.norlevex.wistomapp.ui.RankingActivity;
import com.norlevex.wistomapp.ui.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Points, records and rankings, with their paging. */
@RunWith(RobolectricTestRunner.class)
public class PointsRecordsTest {

    private static final long HOUR = 3600000L;

    /**
     * Adds one finished run for the user under the store's lock. Each run lasts 1800000 ms, that
     * is 30 min, and burns 100.
     */
    private static void run(Store.User u, int stype, double metres, long createTime) {
        Store store = AppHost.SERVER.store();
        synchronized (store) {
            Store.Run r = new Store.Run();
            // ids start at 5000 and grow with the list size, so they stay distinct while runs are
            // only added.
            r.id = store.runs.size() + 5000;
            r.userId = u.userId;
            r.stype = stype;
            r.wayId = 1;
            // Falls back to park 1 when no park is set.
            r.parkId = GlobalVariable.PARKID > 0 ? GlobalVariable.PARKID : 1;
            r.distance = metres;
            r.consumeTime = 1800000;
            r.consumeCalorie = 100;
            r.createTime = createTime;
            store.runs.add(r);
        }
    }

    /** Points shown, their history paged 10 at a time (a refresh starts over at page 1), the shop opens. */
    @Test
    public void pointsAndTheirHistory() throws Exception {
        Store.User u = Ui.newUser("积分多", 170, 60);
        Store store = AppHost.SERVER.store();
        synchronized (store) {
            // The twelve awards of 5 account for 60 of the 110 shown. The history below holds 13
            // entries, 10 of them on the first page.
            for (int i = 0; i < 12; i++) store.award(u.userId, 5, "签到奖励");
        }
        final Activity points = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class)
                .putExtra("points", String.valueOf(store.points(u.userId))));
        assertEquals("110", Ui.text(points, R.id.points_value));

        points.findViewById(R.id.points_change).performClick();
        final Activity record = AppHost.follow(points, 2000);
        assertTrue(record instanceof PointsRecordActivity);
        Ui.until(() -> Ui.rows(record, R.id.content_content) == 10);
        Ui.pullUp(record, R.id.content_refresh, R.id.content_content);
        // The second page brings the remaining 3 rows, 13 in all.
        Ui.until(() -> Ui.rows(record, R.id.content_content) == 13);
        Ui.pullUp(record, R.id.content_refresh, R.id.content_content);
        // A third pull finds nothing more, and 300 ms is allowed for any late rows before the
        // count is checked.
        AppHost.waitFor(300);
        assertEquals(13, Ui.rows(record, R.id.content_content));
        Ui.pullDown(record, R.id.content_refresh);
        // The refresh drops back to the first page of 10.
        Ui.until(() -> Ui.rows(record, R.id.content_content) == 10);

        points.findViewById(R.id.points_market).performClick();
        Activity market = AppHost.follow(points, 2000);
        assertTrue(market instanceof PointsMarketActivity);
    }

    /** My trail records, paged. */
    @Test
    public void myTrailRecordsArePaged() throws Exception {
        Store.User u = Ui.newUser("记录多", 170, 60);
        long now = System.currentTimeMillis();
        // Twelve runs of 1000 m, one hour apart, the newest an hour ago.
        for (int i = 0; i < 12; i++) run(u, 2, 1000, now - (i + 1) * HOUR);
        final Activity records = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class));
        Ui.until(() -> Ui.rows(records, R.id.content_content) == 10);
        // 1000 m shows as 1.0 km in the first row.
        assertEquals("1.0公里", Ui.text(records, R.id.item_record_length));
        Ui.pullUp(records, R.id.content_refresh, R.id.content_content);
        Ui.until(() -> Ui.rows(records, R.id.content_content) == 12);
    }

    /** Each board (day, week, month) shows its leader, and my place and distance in its header. */
    @Test
    public void rankingBoards() throws Exception {
        // Two runs made now, of 600 and 700 km. The leader's 700000 m appears as 700.0 in each
        // header.
        run(Ui.newUser("榜上第二", 170, 60), 2, 600000, System.currentTimeMillis());
        run(Ui.newUser("今日榜首", 170, 60), 2, 700000, System.currentTimeMillis());
        Activity ranking = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class));
        int[] tabs = {R.id.ranking_day, R.id.ranking_week, R.id.ranking_month};
        String[] types = {"day", "week", "month"};
        for (int i = 0; i < tabs.length; i++) {
            ranking.findViewById(tabs[i]).performClick();
            View page = null;
            // Each board is the fragment whose arguments carry the matching type, and the last
            // match wins.
            for (Fragment f : ((FragmentActivity) ranking).getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && types[i].equals(f.getArguments().getString("type"))) page = f.getView();
            }
            final View board = page;
            // Waiting for the second-placed name makes sure the board has loaded before its first
            // row and header are read.
            Ui.until(() -> Ui.withText(board, "榜上第二") != null);
            assertEquals(types[i], "第 1 名", ((TextView) board.findViewById(R.id.ranking_user_ranking)).getText().toString());
            assertEquals(types[i], "今日榜首", ((TextView) board.findViewById(R.id.item_ranking_name)).getText().toString());
            assertEquals(types[i], "700.0", ((TextView) board.findViewById(R.id.ranking_user_distance)).getText().toString());
        }
        // the screen is left before its boards come in (the server answers only once it is gone):
        // their late answers load no picture into it
        Ui.newUser("早退", 170, 60).headLogo = "files/seed/avatar/u1.png";
        // Holding the store's lock across setup and destroy means the screen is gone before the
        // server can answer.
        synchronized (AppHost.SERVER.store()) {
            Robolectric.buildActivity(RankingActivity.class).setup().pause().stop().destroy();
        }
        // One second lets the late answers arrive. With no assertion here, the test passes unless
        // handling them throws.
        AppHost.waitFor(1000);
    }
}
