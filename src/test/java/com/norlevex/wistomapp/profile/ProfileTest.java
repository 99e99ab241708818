/*
 * Drives the app as a signed-in user through Robolectric and checks each outcome against the
 * server's Store objects. The first test covers the profile tab, a nickname edit, a gallery avatar
 * upload, system messages, trimmed feedback and logout. The second test covers a password change
 * refused and then accepted. Each step taps a view, takes the screen it opens with AppHost.follow
 * and then polls with Ui.until, because replies come in asynchronously.
 */
package com.norlevex.wistomapp.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.AccountActivity;
import com.norlevex.wistomapp.ui.ChangePasswordActivity;
import com.norlevex.wistomapp.ui.LoginStyleActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.MessageActivity;
import com.norlevex.wistomapp.ui.UserInfoActivity;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab, profile edits, avatar, messages, feedback, password and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void manageProfileAndAccount() throws Exception {
        final Store.User u = Ui.newUser("阿青", 170, 60);
        final Store store = AppHost.SERVER.store();
        AppHost.grantAll();
        AppHost.locateAtPark();
        final Activity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_tab_userinfo).performClick();
        // Both the name and the points must appear before the test goes on; Ui.until fails with
        // "timed out" after 5 s.
        Ui.until(() -> "阿青".equals(Ui.text(main, R.id.user_info_name)) && "积分50".equals(Ui.text(main, R.id.user_point)));

        // edit the nickname and save
        main.findViewById(R.id.user_infomation_lable).performClick();
        // The next line checks that the screen opened from main is the profile editor.
        final Activity info = AppHost.follow(main, 2000);
        assertTrue(info instanceof UserInfoActivity);
        // Waits until the loaded profile is on screen before editing, so the commit below works on
        // loaded values.
        Ui.until(() -> "170 cm".equals(Ui.text(info, R.id.userinfo_height)));
        info.findViewById(R.id.userinfo_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).setText("阿青跑步");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // After the dialog's positive button sets the name, only this commit sends the profile;
        // the test then polls the stored user rather than the screen.
        info.findViewById(R.id.userinfo_commit).performClick();
        Ui.until(() -> "阿青跑步".equals(u.nickName));
        // The commit resends the loaded fields, so the height must still be the seeded 170.
        assertEquals(170, u.height);

        // a photo from the gallery becomes the avatar
        info.findViewById(R.id.userinfo_header).performClick();
        Ui.tapInDialog("相册");
        // Picking the album item must start a content picker for a result; the test answers it by
        // hand below.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A real 100x100 PNG is written into the cache directory so that the app has a readable
        // image behind the returned file URI.
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Ui.until(() -> u.headLogo.contains("/files/"));
        // The upload key is the avatar URL's text after the last '/': for a URL ending in
        // "/files/a.png", the key is "a.png". Its stored byte count must equal the file's, so the
        // upload must carry the whole file.
        assertEquals(photo.length(), store.uploads.get(u.headLogo.substring(u.headLogo.lastIndexOf('/') + 1)).data.length);
        info.findViewById(R.id.title_back).performClick();
        assertTrue(info.isFinishing());
        // the profile left before it loads (the server answers only once it is gone): no picture goes into it
        synchronized (store) {
            Robolectric.buildActivity(UserInfoActivity.class).setup().pause().stop().destroy();
        }
        // Gives the held-back reply time to reach the destroyed screen; the step passes as long as
        // nothing fails in that second.
        AppHost.waitFor(1000);

        // system messages
        main.findViewById(R.id.user_message).performClick();
        final Activity messages = AppHost.follow(main, 2000);
        assertTrue(messages instanceof MessageActivity);
        // Ui.withText searches the whole view tree for a TextView with exactly this text, so it
        // also finds rows inside a list.
        Ui.until(() -> Ui.withText(messages.getWindow().getDecorView(), "欢迎加入公园健身，祝您运动愉快！") != null);

        // feedback
        main.findViewById(R.id.user_about_lable).performClick();
        Activity about = AppHost.follow(main, 2000);
        ((EditText) about.findViewById(R.id.about_content)).setText("  希望多开夜跑活动  ");
        about.findViewById(R.id.about_commit).performClick();
        Ui.until(() -> "智慧体育公园已经收到您宝贵的意见".equals(ShadowToast.getTextOfLatestToast()));
        // The newest feedback is the last entry in the list.
        Store.Feedback last = store.feedbacks.get(store.feedbacks.size() - 1);
        assertEquals(u.userId, last.userId);
        assertEquals("希望多开夜跑活动", last.content);

        // log out: the sign-in is forgotten, the home screen closes, the login screen opens
        main.findViewById(R.id.user_account_lable).performClick();
        Activity account = AppHost.follow(main, 2000);
        assertTrue(account instanceof AccountActivity);
        account.findViewById(R.id.account_logout).performClick();
        // Logout waits for this confirm button; the checks after it hold only once it is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_pos).performClick();
        assertFalse(SharePreferceUtil.getUserIsLogin(main));
        assertEquals("", SharePreferceUtil.getToken(main));
        assertTrue(main.isFinishing());
        assertEquals(LoginStyleActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server refuses a wrong old password and keeps the stored one; the right one changes it. */
    @Test
    public void changePasswordRefusesWrongOldPassword() throws Exception {
        final Store.User u = Ui.newUser("改密码", 170, 60);
        // The stored password is set directly, so the old password the app must match is known.
        u.password = "abc123";
        Activity account = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        account.findViewById(R.id.account_change).performClick();
        final Activity change = AppHost.follow(account, 2000);
        assertTrue(change instanceof ChangePasswordActivity);
        ((EditText) change.findViewById(R.id.update_password_old)).setText("abc999");
        ((EditText) change.findViewById(R.id.update_password_new)).setText("new456");
        ((EditText) change.findViewById(R.id.update_password_re)).setText("new456");
        change.findViewById(R.id.update_password_commit).performClick();
        Ui.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change must leave the stored password alone and keep the screen open for
        // another try.
        assertEquals("abc123", u.password);
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.update_password_old)).setText("abc123");
        change.findViewById(R.id.update_password_commit).performClick();
        Ui.until(change::isFinishing);
        assertEquals("new456", u.password);
        // the new password is kept nowhere on the phone in plain text
        assertFalse(SharePreferceUtil.getInstance(change).getAll().containsValue("new456"));
    }
}
