/*
 * Signs in through the WeChat and QQ buttons with a platform answer preset on UMShareAPI, then
 * follows the screens the server's reply selects. An openId the server has not seen opens
 * RegisterActivity. There the first test binds a phone, using PhoneLoginTest.requestCode for the
 * SMS code, and checks the user the server stores. The second test binds the identity in the store
 * itself and shows the user's complete flag choosing between the profile screen and MainActivity.
 */
package com.norlevex.wistomapp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.ArgreementActivity;
import com.norlevex.wistomapp.ui.LoginStyleActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.RegisterActivity;
import com.norlevex.wistomapp.ui.RegisterDoneActivity;
import com.norlevex.wistomapp.utils.SharePreferceUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** WeChat or QQ sign-in; an identity the server does not know binds a phone on RegisterActivity. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Store store = AppHost.SERVER.store();

    /** The platform answers with this identity; the user taps its button on the login screen. */
    private Activity signInWith(SHARE_MEDIA platform, int button, String uid) throws Exception {
        // The map uses the keys uid, name and iconurl, and the icon address is built on the test
        // server's base URL.
        Map<String, String> identity = new HashMap<>();
        identity.put("uid", uid);
        identity.put("name", "Lin " + uid);
        identity.put("iconurl", AppHost.SERVER.baseUrl() + "files/seed/" + uid + ".png");
        UMShareAPI.setPlatformInfo(platform, identity);
        Activity login = AppHost.start(new Intent(app, LoginStyleActivity.class));
        login.findViewById(button).performClick();
        // Returns whatever activity the login screen starts within 5 s.
        return AppHost.follow(login, 5000);
    }

    @Test
    public void newWechatIdentityBindsAPhoneAndGoesOnToTheProfile() throws Exception {
        SharePreferceUtil.setUserLogin(app, false);
        // The clock makes the openId new on each run, so it is unknown to the server.
        String uid = "wx" + System.nanoTime();
        Activity register = signInWith(SHARE_MEDIA.WEIXIN, R.id.login_style_wechat, uid);
        assertTrue(register instanceof RegisterActivity);

        register.findViewById(R.id.regist_agreement).performClick();
        Activity agreement = AppHost.follow(register, 1000);
        assertTrue(agreement instanceof ArgreementActivity);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.simple_page_title)).getText().toString());

        String phone = PhoneLoginTest.newPhone();
        // Reuses the phone-login helper with the register screen's own field and button ids.
        String code = PhoneLoginTest.requestCode(register, R.id.regist_phone, R.id.regist_get_sns_code, phone);
        ((EditText) register.findViewById(R.id.regist_sns_code)).setText(code);
        ((EditText) register.findViewById(R.id.regist_password)).setText("secret1");
        register.findViewById(R.id.regist_commit).performClick();
        assertTrue(AppHost.follow(register, 5000) instanceof RegisterDoneActivity);

        // The server keys the identity by openId and the mark wechat, takes the nickname from the
        // platform's name and keeps the typed password.
        Store.User user = store.userByOpenId(uid, "wechat");
        assertEquals(phone, user.phone);
        assertEquals("Lin " + uid, user.nickName);
        assertEquals("secret1", user.password);
        assertEquals(user, store.userByToken(SharePreferceUtil.getToken(app)));
    }

    @Test
    public void tokenLoginAnswersFromTheStore() throws Exception {
        SharePreferceUtil.setUserLogin(app, false);
        String uid = "qq" + System.nanoTime();
        Activity next = signInWith(SHARE_MEDIA.QQ, R.id.login_style_qq, uid);
        assertTrue(next instanceof RegisterActivity);
        // The unknown identity is passed on as extras: its openId and the platform mark qq.
        assertEquals(uid, next.getIntent().getStringExtra("openId"));
        assertEquals("qq", next.getIntent().getStringExtra("takenMark"));

        Store.User user;
        // Binding the identity to a new user under the store's lock makes the next QQ sign-in a
        // known one.
        synchronized (store) {
            user = store.newUser(PhoneLoginTest.newPhone());
            user.openId = uid;
            user.takenMark = "qq";
        }
        // A known but incomplete user gets a token, yet stays logged out and is sent to the
        // profile screen.
        assertTrue(signInWith(SHARE_MEDIA.QQ, R.id.login_style_qq, uid) instanceof RegisterDoneActivity);
        assertEquals(user, store.userByToken(SharePreferceUtil.getToken(app)));
        assertFalse(SharePreferceUtil.getUserIsLogin(app));

        // Marking the user complete turns the same sign-in into a full login that opens
        // MainActivity.
        user.complete = true;
        AppHost.locateAtPark();
        assertTrue(signInWith(SHARE_MEDIA.QQ, R.id.login_style_qq, uid) instanceof MainActivity);
        assertEquals(user, store.userByToken(SharePreferceUtil.getToken(app)));
        assertTrue(SharePreferceUtil.getUserIsLogin(app));
    }
}
