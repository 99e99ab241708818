/*
 * Signs a user in with a phone number and SMS code, or through WeChat or QQ authorization via the
 * Umeng SDK. It then routes to the main, registration or registration-completion screen according
 * to the server's errCode. Requesting a code starts a Handler-driven countdown that keeps the
 * request button disabled while it runs. Both login paths persist the returned token through
 * SharePreferceUtil. onActivityResult must forward to UMShareAPI so the third-party authorization
 * callbacks arrive, and the nearest park is fetched into GlobalVariable at startup.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.LocalActivityManager;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.NearestParkWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.SharePreferceUtil;
import com.norlevex.wistomapp.widget.LoadingDialog;

import java.util.Map;

import okhttp3.Request;

public class LoginStyleActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText numberET, passwordET;
    /**
     * Serves as both the code-request button and the countdown display, so its text and enabled
     * state are driven by getLoginCode and the handler below.
     */
    private TextView getCodeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#505663"));
        setContentView(R.layout.activity_login_style);
        numberET = (EditText) findViewById(R.id.login_phone_number);
        passwordET = (EditText) findViewById(R.id.login_phone_password);
        findViewById(R.id.login_style_phone).setOnClickListener(this);
        findViewById(R.id.login_style_wechat).setOnClickListener(this);
        findViewById(R.id.login_style_qq).setOnClickListener(this);
        findViewById(R.id.login_style_facebook).setOnClickListener(this);
        findViewById(R.id.login_style_regist).setOnClickListener(this);
        findViewById(R.id.login_phone_forgot).setOnClickListener(this);
        getCodeTV = (TextView) findViewById(R.id.regist_get_sns_code);
        getCodeTV.setOnClickListener(this);
        // Fills GlobalVariable.PARKID and PARKNAME before any login happens, so later screens have
        // a park even if the user never logs in here.
        getNearestPark();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_style_phone:
                commitLogin();
                break;
            case R.id.login_style_wechat:
                // Starts WeChat authorization and fetches the profile; only onComplete proceeds,
                // passing the profile map to login with the "wechat" mark, while start and cancel
                // are ignored and errors only show a toast.
                UMShareAPI.get(LoginStyleActivity.this).getPlatformInfo(LoginStyleActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        login(map, "wechat");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        Toast.makeText(LoginStyleActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
                break;
            case R.id.login_style_qq:
                // Same flow as the WeChat case, but the platform is QQ and the mark passed to
                // login is "qq".
                UMShareAPI.get(LoginStyleActivity.this).getPlatformInfo(LoginStyleActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        login(map, "qq");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        Toast.makeText(LoginStyleActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
                break;
            // Requests an SMS code for the typed number and starts the resend countdown on
            // success.
            case R.id.regist_get_sns_code:
                getLoginCode();
                break;
        }
    }

    /**
     * Sends the third-party profile (uid, iconurl and name from the Umeng map) with the platform
     * mark to the server, and branches on errCode: 0 is a full login, -1 means the account is
     * unknown and must be registered, 1 means registration is unfinished, and any other value
     * shows the server message.
     */
    private void login(Map<String, String> map, final String takenMark) {
        // Kept final because the asynchronous callback both stores it and forwards it to
        // RegisterActivity.
        final String openId = map.get("uid");
        HttpRequestManager.doLoginWechat1(openId, map.get("iconurl"), map.get("name"), takenMark, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(LoginStyleActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                if (baseEntity.getErrCode() == 0) {
                    // Only this branch sets the login flag; it saves token and openId and then
                    // finishes this screen so back does not return to login.
                    SharePreferceUtil.setUserLogin(LoginStyleActivity.this, true);
                    SharePreferceUtil.setUserToken(LoginStyleActivity.this, baseEntity.getObj());
                    SharePreferceUtil.setUserOpenId(LoginStyleActivity.this, openId);
                    LoginStyleActivity.this.startActivity(new Intent(LoginStyleActivity.this, MainActivity.class));
                    LoginStyleActivity.this.finish();
                } else if (-1 == baseEntity.getErrCode()) {
                    // This screen stays alive under RegisterActivity, which receives openId and
                    // takenMark to tie the new account to the same third-party identity.
                    LoginStyleActivity.this.startActivity(new Intent(LoginStyleActivity.this, RegisterActivity.class)
                            .putExtra("openId", openId)
                            .putExtra("takenMark", takenMark));
                } else if (1 == baseEntity.getErrCode()) {
                    // Saves openId and token but not the login flag, so the user is not yet
                    // treated as logged in while RegisterDoneActivity is shown.
                    SharePreferceUtil.setUserOpenId(LoginStyleActivity.this, openId);
                    SharePreferceUtil.setUserToken(LoginStyleActivity.this, baseEntity.getObj());
                    LoginStyleActivity.this.startActivity(new Intent(LoginStyleActivity.this, RegisterDoneActivity.class));
                } else {
                    Toast.makeText(LoginStyleActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Remaining seconds of the resend countdown; it is decremented only by the handler and reset
     * to 120 on each successful code request.
     */
    private int timeCount;

    /**
     * Runs one countdown tick per message on the thread that created the activity, which is also
     * where getCodeTV may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick decrements and reschedules one second later. For example, from 120 the
            // first tick shows 119, and a tick that brings 1 down to 0 still shows 0 and
            // reschedules. The next tick finds 0, restores the label and re-enables the button, so
            // the button stays disabled for about 121 seconds.
            if (timeCount > 0) {
                timeCount--;
                getCodeTV.setText("重新发送(" + timeCount + ")");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                getCodeTV.setText("获取验证码");
                getCodeTV.setEnabled(true);
            }
        }
    };

    /**
     * Rejects an empty number before any network call; otherwise it disables the button until the
     * server answers, so repeated taps cannot send duplicate requests.
     */
    private void getLoginCode() {
        final String number = numberET.getText().toString().trim();
        if (number.equals("")) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Moves the cursor to the second field, where the received code is typed.
        passwordET.requestFocus();
        getCodeTV.setEnabled(false);
        HttpRequestManager.getLoginCode(number, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                getCodeTV.setEnabled(true);
                LoadingDialog.disDialog();
                Toast.makeText(LoginStyleActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                // The button is re-enabled on every response so a failed request can be retried;
                // the success branch below disables it again for the countdown.
                getCodeTV.setEnabled(true);
                LoadingDialog.disDialog();
                Toast.makeText(LoginStyleActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                if (baseEntity.getErrCode() == 0) {
                    // 120 seconds; the first handler message fires immediately and shows 119.
                    timeCount = 60 * 2;
                    handler.sendEmptyMessage(0);
                    getCodeTV.setEnabled(false);
                }
            }
        });
    }

    /**
     * 获取最近的球馆
     */
    private void getNearestPark() {
        HttpRequestManager.getNearestPark(new OkHttpClientManager.RequestResultCallback<NearestParkWrapper>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(NearestParkWrapper nearestParkWrapper) {
                // Only a zero errCode writes the globals; failures and network errors leave any
                // earlier values in place.
                if (nearestParkWrapper.getErrCode() == 0) {
                    GlobalVariable.PARKID = nearestParkWrapper.getObj().getParkId();
                    GlobalVariable.PARKNAME = nearestParkWrapper.getObj().getParkName();
                }
            }
        });
    }

    /**
     * Logs in with the number and the SMS code typed into the second field, after rejecting an
     * empty value in either one. It routes on errCode like login: 0 finishes into MainActivity
     * with the login flag set, 1 opens RegisterDoneActivity without the flag, and anything else
     * shows the server message.
     */
    private void commitLogin() {
        final String nubmerStr = numberET.getText().toString().trim();
        final String passwordStr = passwordET.getText().toString().trim();
        if (nubmerStr.equals("")) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (passwordStr.equals("")) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpRequestManager.doLogin(nubmerStr, passwordStr, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(LoginStyleActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                if (baseEntity.getErrCode() == 0) {
                    SharePreferceUtil.setUserLogin(LoginStyleActivity.this, true);
                    SharePreferceUtil.setUserToken(LoginStyleActivity.this, baseEntity.getObj());
                    // Stores the number and code so they are available alongside the token after
                    // this screen finishes.
                    SharePreferceUtil.setUserPhoneAndPassword(LoginStyleActivity.this, nubmerStr, passwordStr);
                    LoginStyleActivity.this.startActivity(new Intent(LoginStyleActivity.this, MainActivity.class));
                    LoginStyleActivity.this.finish();
                } else if (baseEntity.getErrCode() == 1) {
                    SharePreferceUtil.setUserToken(LoginStyleActivity.this, baseEntity.getObj());
                    SharePreferceUtil.setUserPhoneAndPassword(LoginStyleActivity.this, nubmerStr, passwordStr);
                    LoginStyleActivity.this.startActivity(new Intent(LoginStyleActivity.this, RegisterDoneActivity.class));
                } else {
                    Toast.makeText(LoginStyleActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so none touch getCodeTV after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process after clearing the tracked activities, instead of returning
        // to any earlier screen.
        LocalActivityManager.getInstance().clear();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng delivers the result of the WeChat or QQ authorization started in onClick only when
        // the activity result is forwarded here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
