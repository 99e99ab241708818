/*
 * Launches the app from its splash several times in one test, changing stored preferences between
 * launches to steer where the splash goes. Each launch follows the splash to the next activity,
 * waiting up to 10 s, then idles so the new screen finishes starting. The order matters: first the
 * guide flag, then a logged-out start, then a real sign-in, and finally a token the server
 * refuses.
 */
package com.norlevex.wistomapp.login;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.GuideActivity;
import com.norlevex.wistomapp.ui.LoginStyleActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash routes a first run to the guide, a logged-out user to the login screen, a stored login to its place. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Activity launchAndFollow() throws Exception {
        Activity next = AppHost.follow(AppHost.launch(), 10000);
        // Idling lets the next screen's startup work settle before the caller inspects it.
        AppHost.idle();
        return next;
    }

    @Test
    public void splashRoutesByTheStoredLogin() throws Exception {
        SharePreferceUtil.setShowGuideUI(app, true);
        SharePreferceUtil.setUserLogin(app, false);
        AppHost.grantAll();
        AppHost.locateAtPark();
        Activity guide = launchAndFollow();
        assertTrue(guide instanceof GuideActivity);
        // the start button on the last page bears a word
        ((ViewPager) guide.findViewById(R.id.guidancePic)).setCurrentItem(2);
        assertTrue(guide.findViewById(R.id.guidance_start_word).isShown());

        // With the guide off and no login, the splash goes to the login screen.
        SharePreferceUtil.setShowGuideUI(app, false);
        assertTrue(launchAndFollow() instanceof LoginStyleActivity);

        // After signIn for this phone, the next launch must reach MainActivity.
        AppHost.signIn("13800000002");
        Activity main = launchAndFollow();
        assertTrue(main instanceof MainActivity);

        // A token the server rejects, with the login flag still set, sends the user back to login
        // with a re-login toast and clears the stored token to an empty string.
        SharePreferceUtil.setUserToken(app, "refused");
        SharePreferceUtil.setUserLogin(app, true);
        assertTrue(launchAndFollow() instanceof LoginStyleActivity);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(SharePreferceUtil.getToken(app).isEmpty());
    }
}
