package com.norlevex.wistomapp.profile;

import android.app.Activity;
import android.content.Intent;

import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.Screens;
import com.norlevex.wistomapp.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    void show(Class<?> c, Intent extra) throws Exception {
        Intent i = extra != null ? extra : new Intent();
        i.setClass(RuntimeEnvironment.getApplication(), c);
        Activity a;
        try {
            a = AppHost.start(i);
            AppHost.waitFor(1500);
            System.out.println("=== " + c.getSimpleName() + "\n" + Screens.dump(a));
            Screens.screenshot(a, new File("target/screenshots/explore/" + c.getSimpleName() + ".png"));
        } catch (Throwable t) {
            System.out.println("=== " + c.getSimpleName() + " FAILED");
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void explore() throws Exception {
        AppHost.grantAll();
        AppHost.signIn("13800000001");
        AppHost.locateAtPark();
        show(MainActivity.class, null);
        show(UserInfoActivity.class, null);
        show(AccountActivity.class, null);
        show(ChangePasswordActivity.class, null);
        show(MessageActivity.class, null);
        show(AboutActivity.class, null);
        show(PointsActivity.class, new Intent().putExtra("points", "161"));
        show(PointsRecordActivity.class, null);
        show(PointsMarketActivity.class, null);
        show(RecordActivity.class, null);
        show(RankingActivity.class, null);
        show(BodyReportActivity.class, null);
        show(HealthArchivesActivity.class, null);
        show(UserAdviseActivity.class, null);
        show(WebInfoActivity.class, new Intent().putExtra("loadUrl", "http://portal.example/wap/physicalTestIndex.html"));
        show(HRRecordActivity.class, null);
        show(HeartRateActivity.class, null);
    }
}
