/*
 * Drives the phone-and-code login screen against the test server. One helper types a phone, taps
 * the code button and reads the code the server stored for that phone. Another types a code and
 * taps login. Both poll in 20 ms steps for at most 250 rounds, about 5 s, so a slow answer fails
 * an assertion instead of hanging. The tests check the resend countdown, where a known phone and
 * an unseen phone each land, and that wrong or reused codes are refused.
 */
package com.norlevex.wistomapp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.LoginStyleActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.RegisterDoneActivity;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone and SMS code login on LoginStyleActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Store store = AppHost.SERVER.store();

    /**
     * Seeded from the clock, so numbers from separate runs differ. newPhone is synchronized
     * because the other login test classes call it too.
     */
    private static int phones = (int) (System.nanoTime() % 1000000);

    /** A phone number the server has not seen. */
    static synchronized String newPhone() {
        // Pre-increments, then pads to eight digits behind 139: a counter of 4567 gives
        // 13900004568.
        return String.format("139%08d", ++phones);
    }

    private Activity loginScreen() throws Exception {
        // The login flag is cleared before the screen starts, so it opens logged out.
        SharePreferceUtil.setUserLogin(app, false);
        return AppHost.start(new Intent(app, LoginStyleActivity.class));
    }

    /** Types the phone and taps "get code"; returns the code the server logged for it. */
    static String requestCode(Activity screen, int phoneId, int buttonId, String phone) throws Exception {
        ((EditText) screen.findViewById(phoneId)).setText(phone);
        TextView button = screen.findViewById(buttonId);
        button.performClick();
        // A label starting with the resend prefix means the server answered and the countdown
        // began, and the loop waits for that before reading the store.
        for (int i = 0; i < 250 && !button.getText().toString().startsWith("重新发送"); i++) {
            AppHost.waitFor(20);
        }
        // Reads under the store's lock, as the other readers of the store here do. Null comes back
        // if no code was recorded for the phone.
        synchronized (AppHost.SERVER.store()) {
            return AppHost.SERVER.store().smsCodes.get(phone);
        }
    }

    private void logIn(Activity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.login_phone_password)).setText(code);
        // Clearing toasts first keeps an earlier toast from ending the wait below at once.
        ShadowToast.reset();
        screen.findViewById(R.id.login_style_phone).performClick();
        // Stops at the first toast or started activity, whichever comes first, or after about 5 s.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            AppHost.waitFor(20);
        }
    }

    @Test
    public void codeLoginStoresTheTokenAndOpensMain() throws Exception {
        Activity screen = loginScreen();
        String code = requestCode(screen, R.id.login_phone_number, R.id.regist_get_sns_code, "13800000003");
        // The countdown starts at 119 with the button disabled, and one second of main-looper time
        // moves it to 118.
        assertEquals("重新发送(119)", ((TextView) screen.findViewById(R.id.regist_get_sns_code)).getText().toString());
        assertFalse(screen.findViewById(R.id.regist_get_sns_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(118)", ((TextView) screen.findViewById(R.id.regist_get_sns_code)).getText().toString());

        logIn(screen, code);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharePreferceUtil.getUserIsLogin(app));
        // The token saved in preferences must map to the same user the server holds for the phone.
        assertEquals(store.userByPhone("13800000003"), store.userByToken(SharePreferceUtil.getToken(app)));
    }

    @Test
    public void wrongOrUsedCodesAreRefusedAndANewPhoneGoesOnToTheProfile() throws Exception {
        Activity screen = loginScreen();
        // With no phone typed, the tap raises the empty-account toast.
        screen.findViewById(R.id.regist_get_sns_code).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        String code = requestCode(screen, R.id.login_phone_number, R.id.regist_get_sns_code, phone);
        // Picks a code sure to differ from the real one, whatever the server sent.
        logIn(screen, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // The right code for an unseen phone leads to the profile screen: a token is stored, but
        // the login flag stays false and the user is incomplete.
        logIn(screen, code);
        assertEquals(RegisterDoneActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SharePreferceUtil.getUserIsLogin(app));
        Store.User user = store.userByPhone(phone);
        assertEquals(user, store.userByToken(SharePreferceUtil.getToken(app)));
        assertFalse(user.complete);

        // Sending the same code again is refused, so a code serves one login.
        logIn(screen, code);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
