package com.norlevex.wistomapp.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.entity.NearParksWrapper;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.ui.CitySelectActivity;
import com.norlevex.wistomapp.ui.FoundDetailActivity;
import com.norlevex.wistomapp.ui.FoundDetailVideoActivity;
import com.norlevex.wistomapp.ui.HealthyStrategyActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.SeacherActivity;
import com.norlevex.wistomapp.ui.WeatherActivity;
import com.norlevex.wistomapp.ui.WebInfoActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page, articles, the help call, weather and walking advice. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tests change its lists and fields directly and expect the app's next requests to see the
     * changes, so counts and ids are always computed from it rather than written as constants.
     */
    private static final Store STORE = AppHost.SERVER.store();

    /** Tabs, banners, rails, the push token, the park popup and the city picker. */
    @Test
    public void homePicksParkAndCity() throws Exception {
        // The returned user is kept so its deviceToken can be compared with the push token the app
        // stores.
        Store.User user = AppHost.signIn("13800000001");
        // The same coordinates are used again for parksByDistance below, so the popup order and
        // the chosen park are checked against the same nearest-first list.
        Activity main = main(22.5235, 113.9560);
        View home = main.findViewById(R.id.main_fragment_main);
        main.findViewById(R.id.main_tab_information).performClick();
        // Switching tabs does not take effect at once, so the test waits until the home fragment
        // is hidden and the information fragment is visible.
        settle(() -> home.getVisibility() != View.VISIBLE && main.findViewById(R.id.main_fragment_information).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_way).performClick();
        settle(() -> home.getVisibility() != View.VISIBLE && main.findViewById(R.id.main_fragment_training).getVisibility() == View.VISIBLE);
        // After the "way" button is clicked, the sports tab label must use color_main, which is
        // read from resources so a theme change does not break the check.
        assertEquals(main.getResources().getColor(R.color.color_main), ((TextView) main.findViewById(R.id.main_tab_sports_text)).getCurrentTextColor());
        main.findViewById(R.id.main_tab_main).performClick();
        settle(() -> home.getVisibility() == View.VISIBLE);
        TextView park = main.findViewById(R.id.main_city);
        // The arrow's listener and the video rail are only checked after the waits, so both depend
        // on replies that come in later. Waiting for both keeps the park name and count checks
        // below from racing them.
        settle(() -> main.findViewById(R.id.main_park_arrow_lable).hasOnClickListeners() && items(main, R.id.fragment_main_video) > 0);
        assertEquals("深圳湾公园", park.getText().toString());
        // infoCount also counts infos with parkId 0, so each rail must list the park-1 items plus
        // the items for all parks, no more and no fewer.
        assertEquals(infoCount(7, 1), items(main, R.id.fragment_main_healthy));
        assertEquals(infoCount(6, 1), items(main, R.id.fragment_main_video));
        // The push token saved in local preferences must equal the one the server stored for this
        // user, which shows it was uploaded.
        assertEquals(SharePreferceUtil.getUmengToken(main), user.deviceToken);

        // The banner view wraps a ViewPager as its first child. Clicking that pager's first child
        // must open FoundDetailActivity with the banner's info in the "content" extra.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.main_banner)).getChildAt(0);
        banner.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FoundDetailActivity.class.getName(), detail.getComponent().getClassName());
        InfoPageWrapper.InfoPageEntity content = (InfoPageWrapper.InfoPageEntity) detail.getSerializableExtra("content");
        boolean known = false;
        // The flags are ORed over every banner, so the check passes whichever banner is shown
        // first, as long as both infoId and title match one of them.
        for (Store.Banner b : STORE.banners) known |= b.infoId == content.getInfoId() && b.title.equals(content.getTitle());
        assertTrue(known);

        main.findViewById(R.id.main_park_arrow_lable).performClick();
        // The arrow opens a PopupWindow, and the application shadow hands back the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView parks = popup.getContentView().findViewById(R.id.select_popwindow_lv);
        List<Store.Park> byDistance = STORE.parksByDistance(22.5235, 113.9560);
        // Only the rows the popup actually shows are compared. Row i must carry the parkId of the
        // i-th nearest park from the Store.
        for (int i = 0; i < parks.getCount(); i++) {
            assertEquals(byDistance.get(i).parkId, ((NearParksWrapper.NearParkEntity) parks.getItemAtPosition(i)).getParkId());
        }
        // Position 1 is the second-nearest park. After the pick, both GlobalVariable.PARKID and
        // the title text must switch to it.
        parks.performItemClick(null, 1, 1);
        assertEquals(byDistance.get(1).parkId, GlobalVariable.PARKID);
        assertEquals(byDistance.get(1).parkName, park.getText().toString());

        park.performClick();
        // peekNextStartedActivityForResult leaves the intent queued. It is kept so the result can
        // later be sent back against the same request.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CitySelectActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric does not launch the started activity. The picker is therefore built by hand
        // from the captured intent and run through its lifecycle.
        Activity city = Robolectric.buildActivity(CitySelectActivity.class, pick).setup().get();
        // The city list fills in asynchronously. find matches by prefix, so any TextView whose
        // text starts with 北京 is taken.
        settle(() -> find(city.getWindow().getDecorView(), "北京") != null);
        find(city.getWindow().getDecorView(), "北京").performClick();
        // Picking a city leaves GlobalVariable.isLocal false, the same state
        // helpReportsPositionAndDials sets by hand. The finally block restores it so later tests
        // go by the located position even if an assertion fails.
        try {
            settle(city::isFinishing);
            // Choosing Beijing alone must move PARKID to the park nearest 39.915, 116.404, before
            // the main screen gets the result.
            assertEquals(STORE.parksByDistance(39.915, 116.404).get(0).parkId, GlobalVariable.PARKID);
            // The picker's result code and data are delivered to MainActivity by hand, because the
            // shadows do not pass results between activities.
            shadowOf(main).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
            // The title takes the city name with two leading spaces, and the assertion expects
            // exactly that text.
            assertEquals("  北京", park.getText().toString());
        } finally {
            GlobalVariable.isLocal = true;
        }
    }

    /** The home news tab: pull-to-refresh after a second page reloads page 1 instead of appending page 3. */
    @Test
    public void refreshReloadsFirstPage() throws Exception {
        // Twelve extra type-1 infos for this park are added, spaced one minute apart and newest
        // first, so the news list needs more than one page of 10.
        Store.Park hangzhou = STORE.park(6);
        for (int i = 0; i < 12; i++) {
            Store.Info info = new Store.Info();
            info.infoId = 960000 + i;
            info.infoType = 1;
            info.parkId = hangzhou.parkId;
            info.title = "杭州公园通知" + i;
            info.logo = "files/seed/info/x.png";
            info.label = "";
            info.createTime = System.currentTimeMillis() - i * 60000L;
            STORE.infos.add(info);
        }
        // all counts the seeded infos, the ones for every park (parkId 0) and the twelve just
        // added. The test holds only while that total fits into two pages of 10.
        int all = infoCount(1, hangzhou.parkId);
        AppHost.signIn("13800000001");
        Activity main = main(hangzhou.lat, hangzhou.lng);
        main.findViewById(R.id.main_tab_main).performClick();
        FragmentManager tabs = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_main).getChildFragmentManager();
        // The fragment that lists type 1 may not be created yet, so the wait covers a null list, a
        // missing adapter and the first page of exactly 10.
        settle(() -> list(tabs, 1) != null && list(tabs, 1).getAdapter() != null && list(tabs, 1).getAdapter().getItemCount() == 10);
        RecyclerView news = list(tabs, 1);
        // The list is brought to its last item of page 1. The one-pixel scroll, stopped at once,
        // then gives a scroll callback with item 9 in view, after which the second page is
        // expected to be appended.
        news.scrollToPosition(9);
        settle(() -> ((android.support.v7.widget.LinearLayoutManager) news.getLayoutManager()).findLastVisibleItemPosition() == 9);
        news.smoothScrollBy(0, 1);
        news.stopScroll();
        // Once the second page arrives, the list holds every info for the park.
        settle(() -> news.getAdapter().getItemCount() == all);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) main.findViewById(R.id.main_refresh)).autoRefresh();
        // A pull-to-refresh must replace the list with page 1 (10 items) instead of appending a
        // third page.
        settle(() -> news.getAdapter().getItemCount() == 10);
        // Waiting a further 300 ms and checking again catches a late append that would otherwise
        // arrive after the count first reached 10.
        AppHost.waitFor(300);
        assertEquals(10, news.getAdapter().getItemCount());
    }

    /** The update offer follows the server's version; the advice dialog shows once a day. */
    @Test
    public void updateOfferAndDailyAdvice() throws Exception {
        AppHost.signIn("13800000001");
        // the preferences object is kept across tests: start as on a fresh install
        SharePreferceUtil.setShowAdviceDate(RuntimeEnvironment.getApplication(), "");
        // Raising the server's version above the current one makes the app offer an update. The
        // finally block puts the old value back for the other tests.
        int current = STORE.appVersion.versionCode;
        STORE.appVersion.versionCode = current + 1;
        try {
            Activity first = main(22.5235, 113.9560);
            // The update dialog is found by the prefix of its text, because its full text includes
            // the version.
            settle(() -> dialog("最新版本：") != null);
            // The advice date was cleared above, so the first start of the day shows the advice
            // dialog alongside the update offer.
            assertNotNull(adviceDialog());
            dialog("最新版本：").findViewById(R.id.alert_button_pos).performClick();
            Intent update = shadowOf(first).getNextStartedActivity();
            // The positive button must open the server's absolute download link in an ACTION_VIEW
            // intent. STORE.url turns the stored path into that link.
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals(STORE.url(STORE.appVersion.downloadLink), update.getDataString());
        } finally {
            STORE.appVersion.versionCode = current;
        }
        // Clearing the recorded dialogs means the lookups below see only what the second start
        // shows.
        ShadowDialog.reset();
        main(22.5235, 113.9560);
        // There is no condition to wait on here, so a fixed 500 ms gives any late reply time to
        // open a dialog before the absence is asserted.
        AppHost.waitFor(500);
        // With the version back to the server's value there is no offer. The advice date is now
        // today, so the advice dialog stays closed too.
        assertNull(dialog("最新版本："));
        assertNull(adviceDialog());

        // Setting the stored date to 86,400,000 ms ago (yesterday, in DisplayUtil's format) makes
        // the daily check show the advice again on the next start.
        SharePreferceUtil.setShowAdviceDate(RuntimeEnvironment.getApplication(),
                DisplayUtil.formatTimeDate(System.currentTimeMillis() - 24 * 3600 * 1000L));
        // a new user's age is not known yet: the advice shown is the general one
        GlobalVariable.userInfoEntity = new UserInfoWrapper().new UserInfoEntity();
        main(22.5235, 113.9560);
        // For a user without a known age, the advice text must begin with 热身方式.
        assertTrue(((TextView) adviceDialog().findViewById(R.id.dialog_advise)).getText().toString().startsWith("热身方式"));
    }

    /** Videos by type, a keyword search, an event sign-up and a share that the server counts. */
    @Test
    public void readSignUpAndShare() throws Exception {
        // A fresh user gives a sign-up record that can be told apart by its userId.
        STORE.newUser("13900000601");
        Store.User user = AppHost.signIn("13900000601");
        AppHost.locate(22.5235, 113.9560);
        // With PARKID 1, the video list is expected to hold infoCount(6, 1) items.
        GlobalVariable.PARKID = 1;

        // The "page" extra 2 must open the pager on its second tab, index 1.
        Activity videos = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HealthyStrategyActivity.class).putExtra("page", 2));
        assertEquals(1, ((ViewPager) videos.findViewById(R.id.content_vp)).getCurrentItem());
        RecyclerView videoList = list(((FragmentActivity) videos).getSupportFragmentManager(), 6);
        // Having a laid-out row is also required, so that getChildAt(0) below is not null.
        settle(() -> videoList.getAdapter() != null && videoList.getAdapter().getItemCount() == infoCount(6, 1) && videoList.getChildCount() > 0);
        videoList.getChildAt(0).performClick();
        // AppHost.follow takes the activity that videos started, with 1000 as its wait.
        Activity video = AppHost.follow(videos, 1000);
        assertTrue(video instanceof FoundDetailVideoActivity);
        InfoPageWrapper.InfoPageEntity shown = (InfoPageWrapper.InfoPageEntity) video.getIntent().getSerializableExtra("content");
        assertEquals(6, shown.getInfoType());
        // The video page loads infoVideo.html with the info's id. Under Robolectric only the URL
        // is recorded.
        assertEquals("http://info-portal.example/wap/infoVideo.html?infoId=" + shown.getInfoId(), shadowOf(webIn(video)).getLastLoadedUrl());
        // The share count is read from the server before sharing. Exactly one increment is
        // expected after the WeChat choice.
        int shares = STORE.info(shown.getInfoId()).shareNum;
        video.findViewById(R.id.detail_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        // The count rises only when the server handles the share request, so the test waits for it
        // before it checks the toast.
        settle(() -> STORE.info(shown.getInfoId()).shareNum == shares + 1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Activity search = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SeacherActivity.class));
        RecyclerView found = search.findViewById(R.id.content_content);
        // the user types once the first (unfiltered) page has come
        settle(() -> found.getAdapter() != null && found.getAdapter().getItemCount() > 1);
        EditText keyword = search.findViewById(R.id.seacher_content);
        keyword.requestFocus();
        // Robolectric's activity keeps its own focus record: the tap that focused the field
        shadowOf(search).setCurrentFocus(keyword);
        // The keyword is expected to match exactly one info in the Store.
        keyword.setText("挑战赛");
        search.findViewById(R.id.seacher_done).performClick();
        // The search must narrow the list to one result, and that row must be laid out before it
        // is clicked.
        settle(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        Activity event = AppHost.follow(search, 1000);
        assertTrue(event instanceof FoundDetailActivity);
        int infoId = ((InfoPageWrapper.InfoPageEntity) event.getIntent().getSerializableExtra("content")).getInfoId();
        // The opened detail must be an info whose server-side title contains the keyword.
        assertTrue(STORE.info(infoId).title.contains("挑战赛"));
        int signed = STORE.info(infoId).signCount;
        event.findViewById(R.id.sign_up).performClick();
        // The sign-up button opens a form dialog, and the latest dialog is taken as that form.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.signup_dialog_name)).setText("王小明");
        ((EditText) form.findViewById(R.id.signup_dialog_phone)).setText("13900000601");
        form.findViewById(R.id.signup_dialog_submit).performClick();
        // The form closes once the submit succeeds.
        settle(() -> !form.isShowing());
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());
        // The server's signCount must rise by one. The newest SignUp record must carry this user's
        // id and the typed name.
        assertEquals(signed + 1, STORE.info(infoId).signCount);
        Store.SignUp kept = STORE.signUps.get(STORE.signUps.size() - 1);
        assertEquals(user.userId, kept.userId);
        assertEquals("王小明", kept.name);
    }

    /** The help button reports the phone's position (not a picked city's) and dials 120. */
    @Test
    public void helpReportsPositionAndDials() throws Exception {
        Store.User user = AppHost.signIn("13800000002");
        Activity main = main(22.5235, 113.9560);
        main.findViewById(R.id.main_tab_main).performClick();
        // The report count is taken before the click so the new report can be found by its index.
        int before = STORE.sosReports.size();
        // 北京 picked in the city list (CitySelectActivity)
        GlobalVariable.isLocal = false;
        // These are Beijing's coordinates, as if the city had been picked. The report must still
        // carry the position from AppHost.locate.
        GlobalVariable.LATITUDE = 39.915;
        GlobalVariable.LONGITUDE = 116.404;
        main.findViewById(R.id.main_help).performClick();
        // The confirm dialog is found by its question text, and its positive button both dials and
        // reports.
        dialog("上报当前位置并拨打呼救电话？").findViewById(R.id.alert_button_pos).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent is ACTION_CALL to 120.
        assertEquals("tel:120", call.getDataString());
        // The report reaches the server asynchronously, after the call intent has already been
        // started.
        settle(() -> STORE.sosReports.size() == before + 1);
        Store.Sos sos = STORE.sosReports.get(before);
        assertEquals(user.userId, sos.userId);
        assertEquals(22.5235, sos.latitude, 1e-6);
        assertEquals(113.9560, sos.longitude, 1e-6);
        // parkId is 1 here, the park main() chose for the located position rather than one near
        // the picked city.
        assertEquals(1, sos.parkId);
        // Puts isLocal back so later tests go by the located position.
        GlobalVariable.isLocal = true;
    }

    /** The weather strip and WeatherActivity show the city's weather; walking advice and the advice dialog open. */
    @Test
    public void weatherAndWalkingAdvice() throws Exception {
        AppHost.signIn("13800000001");
        // These coordinates are in Beijing. The weather strip and page are checked against the
        // Store's entry for 北京.
        Activity main = main(40.027, 116.398);
        Store.City beijing = STORE.city("北京");
        TextView weather = main.findViewById(R.id.sports_weather);
        // The strip text is set when the weather reply comes in, so the test waits until it equals
        // the Store's weather.
        settle(() -> beijing.weather.equals(weather.getText().toString()));
        assertEquals(beijing.quality, ((TextView) main.findViewById(R.id.sports_qulity)).getText().toString());
        // The temperature value itself is not compared, only its °C suffix.
        assertTrue(((TextView) main.findViewById(R.id.sports_temp)).getText().toString().endsWith("°C"));

        weather.performClick();
        Activity page = AppHost.follow(main, 1000);
        assertTrue(page instanceof WeatherActivity);
        TextView aqi = page.findViewById(R.id.weather_aqi);
        // The weather page loads its data on its own, so the wait is for a non-empty AQI.
        settle(() -> aqi.getText().length() > 0);
        // Here the city name takes a single leading space.
        assertEquals(" 北京", ((TextView) page.findViewById(R.id.weather_address)).getText().toString());
        assertEquals(beijing.weather, ((TextView) page.findViewById(R.id.weather_tianqi)).getText().toString());
        // The AQI line is the number followed by the quality in parentheses.
        assertEquals(beijing.aqi + "(" + beijing.quality + ")", aqi.getText().toString());

        // The advice URL below carries parkId 3, so the test first waits until
        // GlobalVariable.PARKID has that value.
        settle(() -> GlobalVariable.PARKID == 3);
        main.findViewById(R.id.music_way_walk_video).performClick();
        Activity advice = AppHost.follow(main, 1000);
        assertTrue(advice instanceof WebInfoActivity);
        assertEquals("http://parkapp.example/wap/runAdvice.html?parkId=3", shadowOf(webIn(advice)).getLastLoadedUrl());
        // Earlier dialogs, such as the daily advice, are cleared so adviceDialog finds only the
        // one this button opens.
        ShadowDialog.reset();
        main.findViewById(R.id.music_way_advise).performClick();
        assertNotNull(adviceDialog());
    }

    /**
     * Grants permissions and sets the location before MainActivity starts, because the screen
     * reads both as it comes up. parksByDistance is evaluated twice for the same coordinates, so
     * the id and the name come from the same park.
     */
    private static Activity main(double lat, double lng) throws Exception {
        AppHost.grantAll();
        AppHost.locate(lat, lng);
        // the park the splash (WelActivity) leaves before it opens MainActivity
        GlobalVariable.PARKID = STORE.parksByDistance(lat, lng).get(0).parkId;
        GlobalVariable.PARKNAME = STORE.parksByDistance(lat, lng).get(0).parkName;
        Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return main;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 5 s. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round sleeps 20 ms of real time and advances the
        // main looper's clock by 50 ms. A condition that already holds returns at once without
        // idling, and any exception the condition throws reaches the test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * An info with parkId 0 counts for every park. For park 1 and type 6, infos of type 6 with
     * parkId 0 or 1 are counted and those with parkId 2 are not.
     */
    private static int infoCount(int type, int parkId) {
        int n = 0;
        for (Store.Info i : STORE.infos) if (i.infoType == type && (i.parkId == 0 || i.parkId == parkId)) n++;
        return n;
    }

    /**
     * Returns 0 while the adapter is not yet set, so it can be polled before data arrives.
     */
    private static int items(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Returns the first dialog that is still showing and contains a TextView starting with text.
     * Dismissed dialogs are skipped, and null means none matched.
     */
    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    /**
     * The advice dialog is recognised by its dialog_advise_next view rather than by its text,
     * which varies.
     */
    private static Dialog adviceDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.dialog_advise_next) != null) return d;
        return null;
    }

    /**
     * Walks depth-first in child order and returns the first TextView whose text starts with text.
     * EditTexts and Buttons count too, since they are TextViews.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list of the info page of this type among the manager's fragments. */
    private static RecyclerView list(FragmentManager manager, int type) {
        // Fragments without arguments are skipped, and the first fragment whose "type" matches
        // wins. Null means no such fragment exists yet.
        for (Fragment f : manager.getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type") == type) return f.getView().findViewById(R.id.found_content_content);
        }
        return null;
    }

    /** The page's WebView; under Robolectric its shadow only records the URL and loads nothing. */
    private static WebView webIn(Activity a) {
        // The WebView is the first child of the first child of detail_container. A different
        // layout would make the casts fail.
        ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(R.id.detail_container)).getChildAt(0);
        return (WebView) frame.getChildAt(0);
    }
}
