package com.norlevex.wistomapp.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.SnsDetailWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.SendSnsActivity;
import com.norlevex.wistomapp.ui.ShareSnsActivity;
import com.norlevex.wistomapp.ui.ShequOtherActivity;
import com.norlevex.wistomapp.ui.SnsDetailActivity;
import com.norlevex.wistomapp.ui.SnsMessageActivity;
import com.norlevex.wistomapp.ui.fragment.FragmentShequ;
import com.norlevex.wistomapp.widget.photopicker.Matisse;
import com.norlevex.wistomapp.widget.photopicker.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the community, reacting to posts and posting to it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    /** The device's media store as the picker reads it: image rows kept in SQLite. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database, made fresh in onCreate, so its rows last only as long as this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns use the MediaStore names that photo writes (_data, mime_type,
            // date_modified), so the picker's queries by those names find the rows.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query goes to the single images table with the caller's
            // projection, selection and order, without grouping.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The SQLite row id of the new row is appended to the given uri, e.g. the first insert
            // into the empty table gets id 1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as JPEG, which matches the only kind of file photo inserts.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Counts such as uploads and posts are read before an action and compared after it, so rows
     * left behind by other tests don't affect the checks.
     */
    private final Store store = AppHost.SERVER.store();

    /**
     * The nickname and the complete flag are set on the store's user object directly, before any
     * sign-in reads it.
     */
    private Store.User newUser(String phone, String nickName) {
        Store.User u = store.newUser(phone);
        u.nickName = nickName;
        u.complete = true;
        return u;
    }

    /**
     * Adds a post straight into the store, bypassing the app, with its images given as server
     * paths.
     */
    private Store.Post post(Store.User u, int parkId, String content, String... imgs) {
        Store.Post p = new Store.Post();
        // The id is one above the largest existing post id and never below 1000000, e.g. with
        // posts 1000000 and 1000004 already stored, the new post gets 1000005.
        p.id = 1000000;
        for (Store.Post x : store.posts) p.id = Math.max(p.id, x.id + 1);
        p.userId = u.userId;
        p.parkId = parkId;
        p.content = content;
        p.position = "";
        for (String img : imgs) p.imgs.add(img);
        // Adding the current post count to the time keeps the times rising even within one
        // millisecond, e.g. three posts at time t with n stored get t+n, t+n+1 and t+n+2.
        p.createTime = System.currentTimeMillis() + store.posts.size();
        store.posts.add(p);
        return p;
    }

    /** A photo on the device: a JPEG file and its media store row. */
    private static void photo(String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        File file = jpeg(name, color);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The media store keeps date_modified in seconds, so the file's time in milliseconds is
        // divided by 1000.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static File jpeg(String name, int color) throws Exception {
        // Files go to the public Pictures folder, created if it is absent; each is an 800x600
        // image of one color, saved as JPEG at quality 90.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The condition is checked first, then about every 50 ms while the looper and real time run.
     * After 5 seconds the test fails with "timed out", and a condition that throws fails it at
     * once.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.waitFor(50);
        }
    }

    /** MainActivity, in a park (as WelActivity leaves it), with the community tab shown and its first page in. */
    private static Fragment community(int parkId, double lat, double lng) throws Exception {
        AppHost.grantAll();
        AppHost.locate(lat, lng);
        // Location and park are set before MainActivity starts, so its first load already sees
        // them.
        GlobalVariable.PARKID = parkId;
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_tab_training).performClick();
        Fragment shequ = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_shequ);
        // First waits for the feed to get an adapter, then for the header's post count to show
        // text, which needs the first page to be in.
        until(() -> feed(shequ).getAdapter() != null);
        until(() -> !"".equals(header(shequ)));
        return shequ;
    }

    private static RecyclerView feed(Fragment shequ) {
        return shequ.getView().findViewById(R.id.content_content);
    }

    /** My post count in the feed's header. */
    private static String header(Fragment shequ) {
        return text(row(feed(shequ), 0), R.id.ranking_user_ranking);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The feed row at this adapter position (0 is the header), scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out, so its holder can be found; a position that
        // is still not laid out gives a null holder and the itemView access throws.
        list.scrollToPosition(position);
        AppHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag on the view by dy pixels (down > 0). */
    private static void drag(View v, float dy) {
        // Ten moves, 10 ms apart, each cover a tenth of dy, and the finger lifts at dy after 120
        // ms, e.g. dy = -400 goes 40 px up per step, a pull-up.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppHost.idle();
    }

    /**
     * Clicks the positive button of the dialog shown most recently, which is the delete
     * confirmation in these tests.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_pos).performClick();
    }

    @Test
    public void postTwoImagesFromThePickerThenPraiseAndDeleteIt() throws Exception {
        // The provider is registered under the media store authority before the photos go in,
        // because photo writes through the content resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        photo("a.jpg", Color.RED);
        photo("b.jpg", Color.BLUE);
        Store.User me = newUser("13900001601", "新用户甲");
        AppHost.signIn(me.phone);
        Fragment shequ = community(1, 22.5235, 113.9560);
        Activity main = shequ.getActivity();

        shequ.getView().findViewById(R.id.shequ_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = AppHost.start(pick.intent);
        RecyclerView grid = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.simple_page_content)).getChildAt(0);
        // Three cells for two photos: cell 0 is the one that opens the camera in the next test,
        // and cells 1 and 2 are the two photos.
        until(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        picker.findViewById(R.id.simple_page_action).performClick();
        // The picker was started by hand, so its result code and intent are handed to main
        // explicitly.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
        // The count is taken before the compose screen starts, because that screen uploads both
        // chosen images on its own and the count must then rise by 2.
        int uploads = store.uploads.size();
        Activity send = AppHost.start(compose.intent);
        until(() -> store.uploads.size() == uploads + 2);
        send.findViewById(R.id.sns_address).performClick();
        ShadowActivity.IntentForResult where = shadowOf(send).getNextStartedActivityForResult();
        Activity places = AppHost.start(where.intent);
        RecyclerView placeList = places.findViewById(R.id.content_content);
        until(() -> placeList.getChildCount() > 1);
        // The second place row is chosen, and its text has to come back into the compose screen's
        // address field.
        String place = text(placeList.getChildAt(1), R.id.item_address);
        placeList.getChildAt(1).findViewById(R.id.item_address).performClick();
        shadowOf(send).receiveResult(where.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals(place, text(send.getWindow().getDecorView(), R.id.sns_address));
        ((EditText) send.findViewById(R.id.send_sns_content)).setText("今天跑了五公里");
        send.findViewById(R.id.send_sns_add).performClick();
        // The screen finishes once the post is sent, so the newest post in the store is the one
        // just made, with both images and the chosen place.
        until(send::isFinishing);
        Store.Post mine = store.posts.get(store.posts.size() - 1);
        assertEquals(me.userId, mine.userId);
        assertEquals(2, mine.imgs.size());
        assertEquals(place, mine.position);
        // The compose screen ends with result code 3, which is passed to main by hand like the
        // picker result.
        assertEquals(3, shadowOf(send).getResultCode());
        shadowOf(main).receiveResult(compose.intent, 3, null);

        RecyclerView feed = feed(shequ);
        until(() -> "今天跑了五公里".equals(text(row(feed, 1), R.id.item_all_sns_content)));
        until(() -> "1 条".equals(header(shequ)));
        row(feed, 1).findViewById(R.id.item_all_sns_praise_lable).performClick();
        // The praise is checked both in the store and in the row's praise count.
        until(() -> store.praisesOf(mine.id).size() == 1 && "1人点赞".equals(text(row(feed, 1), R.id.item_all_sns_praise_number)));

        row(feed, 1).findViewById(R.id.item_all_sns_delete).performClick();
        confirm();
        // After confirming, the post is gone from the store and the header drops to 0; its praise
        // is removed with it.
        until(() -> store.post(mine.id) == null && "0 条".equals(header(shequ)));
        assertTrue(store.praisesOf(mine.id).isEmpty());
        assertTrue(!"今天跑了五公里".equals(text(row(feed, 1), R.id.item_all_sns_content)));
    }

    @Test
    public void aCameraShotComesBackThroughTheFileProvider() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // as on a phone, the shared folders lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Cell 0 of the empty image list opens the picker for a result.
        AppHost.grantAll();
        AppHost.signIn(newUser("13900001509", "拍照癸").phone);
        Activity send = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SendSnsActivity.class).putExtra("turnRefresh", true));
        RecyclerView cells = send.findViewById(R.id.send_sns_images);
        cells.getChildAt(0).findViewById(R.id.item_tag_detail).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        Activity picker = AppHost.start(pick.intent);
        RecyclerView grid = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.simple_page_content)).getChildAt(0);

        // the phone's camera app
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registering an activity for the capture intent lets it resolve, so the picker starts the
        // camera for a result.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri has to come from the app's file provider and map into the public Pictures
        // folder, e.g. /external/Pictures/ followed by its file name.
        assertEquals("com.norlevex.wistomapp.fileprovider", output.getAuthority());
        assertEquals("/external/Pictures/" + output.getLastPathSegment(), output.getPath());
        // Writing a 640x480 JPEG under that name plays the camera saving the shot; after RESULT_OK
        // the picker has to finish on its own.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());

        int uploads = store.uploads.size();
        // With the picker's result, the send screen uploads the one shot, and the list grows to
        // two cells: the shot and the cell that adds more.
        shadowOf(send).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        until(() -> store.uploads.size() == uploads + 1);
        assertEquals(2, cells.getAdapter().getItemCount());

        // again, with the screen turned while the camera is open
        cells.getChildAt(1).findViewById(R.id.item_tag_detail).performClick();
        // This time the picker is built through a controller so it can be recreated while the
        // camera is out.
        pick = shadowOf(send).getNextStartedActivityForResult();
        ActivityController<MatisseActivity> turned = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup();
        AppHost.idle();
        ((RecyclerView) ((ViewGroup) turned.get().findViewById(R.id.simple_page_content)).getChildAt(0)).getChildAt(0).performClick();
        shot = shadowOf(turned.get()).getNextStartedActivityForResult();
        output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating destroys the picker and builds it again. The result goes to the new instance,
        // which has to return the same output uri it asked for before.
        turned.recreate();
        shadowOf(turned.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(turned.get().isFinishing());
        assertEquals(output, Matisse.obtainResult(shadowOf(turned.get()).getResultIntent()).get(0));
    }

    @Test
    public void praiseAPostFromItsDetailAndTheAuthorIsTold() throws Exception {
        Store.User author = newUser("13900001501", "作者乙");
        Store.User reader = newUser("13900001502", "读者丙");
        // A post at park 1 with two seed images, so the detail's image list has a second cell to
        // tap.
        Store.Post p = post(author, 1, "湖边走了一圈", "files/seed/sns/s1.png", "files/seed/sns/s2.png");
        AppHost.signIn(reader.phone);
        Fragment shequ = community(1, 22.5235, 113.9560);
        RecyclerView feed = feed(shequ);
        until(() -> "湖边走了一圈".equals(text(row(feed, 1), R.id.item_all_sns_content)));

        row(feed, 1).performClick();
        Activity detail = AppHost.follow(shequ.getActivity(), 2000);
        until(() -> "湖边走了一圈".equals(text(detail.getWindow().getDecorView(), R.id.item_all_sns_content)));
        RecyclerView images = detail.findViewById(R.id.item_all_sns_images);
        // Tapping the second image opens a viewer dialog, which is closed again before praising.
        images.getChildAt(1).findViewById(R.id.item_tag_detail).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.dismiss();

        detail.findViewById(R.id.item_all_sns_praise_lable).performClick();
        until(() -> "1人点赞".equals(text(detail.getWindow().getDecorView(), R.id.item_all_sns_praise_number)));
        assertEquals(1, store.praisesOf(p.id).size());
        // the broadcast keeps the feed in step
        until(() -> "1人点赞".equals(text(row(feed, 1), R.id.item_all_sns_praise_number)));

        // Signing in as the author switches the stored token, so the messages screen lists the
        // reader's praise as its only entry.
        AppHost.signIn(author.phone);
        Activity messages = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SnsMessageActivity.class));
        RecyclerView list = messages.findViewById(R.id.content_content);
        until(() -> list.getChildCount() == 1);
        assertEquals("赞了你的动态", text(list.getChildAt(0), R.id.item_message_content));
        list.getChildAt(0).findViewById(R.id.item_message_photo).performClick();
        // Tapping the photo only records an intent for SnsDetailActivity carrying the post id
        // under snsId; the intent is inspected, not started.
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(SnsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(p.id, open.getIntExtra("snsId", -1));
        list.getChildAt(0).findViewById(R.id.item_message_head).performClick();
        // Tapping the head opens the reader's page, which counts 0 posts because the reader has
        // posted nothing.
        Activity other = AppHost.follow(messages, 2000);
        assertEquals(ShequOtherActivity.class, other.getClass());
        assertEquals("读者丙", text(other.getWindow().getDecorView(), R.id.shequ_other_name));
        until(() -> "动态 0 条".equals(text(other.getWindow().getDecorView(), R.id.shequ_other_sns_count)));
    }

    @Test
    public void theFeedPagesOnPullUpAndStartsAgainOnPullDown() throws Exception {
        Store.User u = newUser("13900001503", "翻页丁");
        // Twelve posts at park 4; total also counts any posts other tests left at that park.
        for (int i = 0; i < 12; i++) post(u, 4, "第" + i + "条");
        int total = 0;
        for (Store.Post p : store.posts) if (p.parkId == 4) total++;
        AppHost.signIn(u.phone);
        Fragment shequ = community(4, 31.2225, 121.558);
        RecyclerView feed = feed(shequ);
        View refresh = shequ.getView().findViewById(R.id.content_refresh);
        // The first page holds the header plus 10 rows.
        assertEquals(1 + 10, feed.getAdapter().getItemCount());

        // Row 10 is scrolled into view first, so the pull-up happens at the end of the list and
        // loads the next page.
        row(feed, 10);
        drag(refresh, -400);
        // Two pages hold at most 20 posts, e.g. with only these 12 at the park the list holds 1 +
        // 12 = 13 items.
        int all = Math.min(total, 20);
        until(() -> feed.getAdapter().getItemCount() == 1 + all);

        // A pull-down from the top reloads only the first page; 300 ms later it still holds 1 +
        // 10, so no second page has followed.
        row(feed, 0);
        drag(refresh, 400);
        until(() -> feed.getAdapter().getItemCount() == 1 + 10);
        AppHost.waitFor(300);
        assertEquals(1 + 10, feed.getAdapter().getItemCount());
    }

    @Test
    public void praisingTwiceIsRefused() throws Exception {
        Store.User author = newUser("13900001504", "作者戊");
        Store.User reader = newUser("13900001505", "读者己");
        Store.Post p = post(author, 1, "只能赞一次", "files/seed/sns/s3.png");
        AppHost.signIn(reader.phone);
        Fragment shequ = community(1, 22.5235, 113.9560);
        RecyclerView feed = feed(shequ);
        until(() -> "只能赞一次".equals(text(row(feed, 1), R.id.item_all_sns_content)));
        row(feed, 1).findViewById(R.id.item_all_sns_praise_lable).performClick();
        until(() -> "1人点赞".equals(text(row(feed, 1), R.id.item_all_sns_praise_number)));
        row(feed, 1).findViewById(R.id.item_all_sns_praise_lable).performClick();
        // The second tap is answered with a toast, and no second praise reaches the store.
        AppHost.waitFor(300);
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.praisesOf(p.id).size());

        // the detail knows the reader has praised
        Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SnsDetailActivity.class).putExtra("snsId", p.id));
        until(() -> "1人点赞".equals(text(detail.getWindow().getDecorView(), R.id.item_all_sns_praise_number)));
        detail.findViewById(R.id.item_all_sns_praise_lable).performClick();
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        // a detail left before it loads (the server answers only once it is gone): no picture goes into it
        author.headLogo = "files/seed/avatar/u1.png";
        // Holding the store's monitor keeps the server from answering while the detail is created
        // and torn down. The answer, with the author's head logo now set, arrives only after
        // destroy. The test passes if nothing fails in the second that follows.
        synchronized (store) {
            Robolectric.buildActivity(SnsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), SnsDetailActivity.class)
                    .putExtra("snsId", p.id)).setup().pause().stop().destroy();
        }
        AppHost.waitFor(1000);
    }

    @Test
    public void aPraiseBroadcastBeforeTheFirstPageIsIgnored() throws Exception {
        AppHost.grantAll();
        AppHost.locateAtPark();
        // Park and location are set by hand here because MainActivity is built directly inside the
        // held section.
        GlobalVariable.PARKID = 1;
        Store.User u = newUser("13900001506", "早到庚");
        post(u, 1, "赞早到了");
        AppHost.signIn(u.phone);
        Activity main;
        // the server is held, so the feed's first page can't come before the broadcast
        synchronized (store) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The entity is an inner class, so it is built from a wrapper instance, and its fields
            // keep their defaults.
            SnsDetailWrapper.SnsDetailEntity detail = new SnsDetailWrapper().new SnsDetailEntity();
            // The broadcast is delivered synchronously while the server is held, so it reaches the
            // fragment before any page has loaded.
            LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(FragmentShequ.SHEQU_PRAISED).putExtra("infoPageEntity", detail));
        }
        // the first page still comes in and is shown
        main.findViewById(R.id.main_tab_training).performClick();
        Fragment shequ = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_shequ);
        until(() -> feed(shequ).getAdapter() != null);
        until(() -> "赞早到了".equals(text(row(feed(shequ), 1), R.id.item_all_sns_content)));
    }

    @Test
    public void aPraiseBroadcastBeforeTheUsersPageIsInIsIgnored() throws Exception {
        Store.User u = newUser("13900001510", "早到子");
        post(u, 1, "她的页");
        AppHost.signIn(u.phone);
        // The page is started with only the user's id and name set on the entity.
        SnsWrapper.SnsEntity info = new SnsWrapper().new SnsEntity(0);
        info.setUserId(u.userId);
        info.setUserName(u.nickName);
        Activity other;
        // the server is held, so the page's first load can't come before the broadcast
        synchronized (store) {
            other = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ShequOtherActivity.class).putExtra("snsInfo", info));
            SnsDetailWrapper.SnsDetailEntity detail = new SnsDetailWrapper().new SnsDetailEntity();
            // Here the praise action is given as a literal string and sent while the page's first
            // load is still held.
            LocalBroadcastManager.getInstance(other).sendBroadcastSync(new Intent("com.norlevex.wisdomapp.shequpraised").putExtra("infoPageEntity", detail));
        }
        RecyclerView list = other.findViewById(R.id.content_content);
        // One row means the user's single post loaded after the broadcast.
        until(() -> list.getChildCount() == 1);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void deletingPostsKeepsTheFeedAndTheUsersPageInStep() throws Exception {
        Store.User u = newUser("13900001507", "删帖辛");
        // Three posts at park 6, listed newest first: row 1 is the third, row 2 the second and row
        // 3 the first.
        Store.Post first = post(u, 6, "一");
        Store.Post second = post(u, 6, "二");
        Store.Post third = post(u, 6, "三");
        AppHost.signIn(u.phone);
        Fragment shequ = community(6, 30.238, 120.156);
        RecyclerView feed = feed(shequ);
        assertEquals(1 + 3, feed.getAdapter().getItemCount());
        assertEquals("三", text(row(feed, 1), R.id.item_all_sns_content));

        // the middle row, then the last one (all rows in view): each removal is told at the row's place
        final List<Integer> removed = new ArrayList<>();
        // Records the start position of each removal the adapter reports.
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        // Deleting row 2 removes the second post, so the first post moves up to row 2 and the next
        // delete there takes it; both removals report position 2.
        row(feed, 2).findViewById(R.id.item_all_sns_delete).performClick();
        confirm();
        until(() -> store.post(second.id) == null && feed.getAdapter().getItemCount() == 1 + 2);
        row(feed, 2).findViewById(R.id.item_all_sns_delete).performClick();
        confirm();
        until(() -> store.post(first.id) == null && feed.getAdapter().getItemCount() == 1 + 1);
        assertEquals(Arrays.asList(2, 2), removed);
        assertEquals("三", text(row(feed, 1), R.id.item_all_sns_content));
        until(() -> "1 条".equals(header(shequ)));

        // on the user's own page (from the header): a delete there takes the row out of the feed too
        shequ.getView().findViewById(R.id.shequ_user_lable).performClick();
        // The header's user label opens the user's own page, which lists the one post left.
        Activity other = AppHost.follow(shequ.getActivity(), 2000);
        RecyclerView list = other.findViewById(R.id.content_content);
        until(() -> list.getChildCount() == 1);
        assertEquals("动态 1 条", text(other.getWindow().getDecorView(), R.id.shequ_other_sns_count));
        // Deleting on the user's page takes the row out of the feed as well, leaving only the
        // header, and the page's count drops to 0.
        list.getChildAt(0).findViewById(R.id.item_all_sns_delete).performClick();
        confirm();
        until(() -> store.post(third.id) == null && feed.getAdapter().getItemCount() == 1);
        until(() -> "动态 0 条".equals(text(other.getWindow().getDecorView(), R.id.shequ_other_sns_count)));
    }

    @Test
    public void anEmptyPostIsRefusedAndAResultImageIsShared() throws Exception {
        Store.User u = newUser("13900001508", "空帖壬");
        AppHost.signIn(u.phone);
        GlobalVariable.PARKID = 1;
        int posts = store.posts.size();
        Activity send = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SendSnsActivity.class).putExtra("turnRefresh", true));
        // No text, spaces only, and text without an image are each refused with a toast, so spaces
        // alone count as empty. None of them reaches the store.
        send.findViewById(R.id.send_sns_add).performClick();
        assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.send_sns_content)).setText("   ");
        send.findViewById(R.id.send_sns_add).performClick();
        assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.send_sns_content)).setText("没有图片");
        send.findViewById(R.id.send_sns_add).performClick();
        assertEquals("请选取一张图片", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(300);
        assertEquals(posts, store.posts.size());

        // The share screen takes the result image's path and uploads it on start, so one upload is
        // awaited. It still refuses empty text, and with text it posts with that single image.
        File result = jpeg("result.jpg", Color.GREEN);
        int uploads = store.uploads.size();
        Activity share = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ShareSnsActivity.class).putExtra("bitmap", result.getAbsolutePath()));
        until(() -> store.uploads.size() == uploads + 1);
        AppHost.waitFor(200);
        share.findViewById(R.id.send_sns_add).performClick();
        assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
        ((EditText) share.findViewById(R.id.send_sns_content)).setText("跑完了");
        share.findViewById(R.id.send_sns_add).performClick();
        until(share::isFinishing);
        Store.Post shared = store.posts.get(store.posts.size() - 1);
        assertEquals(u.userId, shared.userId);
        assertEquals(1, shared.imgs.size());
        assertEquals("跑完了", shared.content);
    }
}
