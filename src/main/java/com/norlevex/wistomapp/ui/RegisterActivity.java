/*
 * Registers an account by phone number, SMS code and password, for a user who arrives with a
 * third-party openId in the launching Intent. An SMS-code request, once accepted, disables the
 * send button and starts a 120-second countdown driven by a self-reposting Handler. Submitting
 * calls registerWechat, and depending on errCode it stores the token, login flag, openId and
 * credentials, then opens the main screen or the profile setup screen. Leaving through the back
 * button or system back revokes the stored WEIXIN and QQ authorizations.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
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
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import java.util.Map;

import okhttp3.Request;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String openId;
    /**
     * Default value, replaced from the extras whenever an openId is supplied.
     */
    private String takenMark = "wechat";
    private boolean isWeChat = false;

    private EditText phoneET, passwordET, smsCodeET;
    private TextView getSmsCodeTV, avaliTV, titleTV;
    private int timeCount;

    /**
     * Each message shows the remaining seconds and reposts itself one second later, until
     * timeCount reaches 0. The label and the enabled state are then restored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (timeCount > 0) {
                timeCount--;
                getSmsCodeTV.setText("重新发送(" + timeCount + ")");
                // Example: getSmsCode sets timeCount to 120 and sends one message at once, which
                // shows 119. Messages then count down one per second to 0, and the next message
                // re-enables the button about 120 seconds after the start.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                getSmsCodeTV.setText("获取验证码");
                getSmsCodeTV.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a non-null "openId" string switches the screen into isWeChat mode. Without it,
        // openId stays null and the title is changed below.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("openId") != null) {
            openId = getIntent().getExtras().getString("openId");
            // getString returns null if the Intent lacks "takenMark", so the "wechat" default is
            // replaced by null in that case.
            takenMark = getIntent().getExtras().getString("takenMark");
            isWeChat = true;
        }
        setContentView(R.layout.activity_regist);

        titleTV = (TextView) findViewById(R.id.regist_title);
        getSmsCodeTV = (TextView) findViewById(R.id.regist_get_sns_code);
        passwordET = (EditText) findViewById(R.id.regist_password);
        phoneET = (EditText) findViewById(R.id.regist_phone);
        smsCodeET = (EditText) findViewById(R.id.regist_sns_code);
        avaliTV = (TextView) findViewById(R.id.regist_agreement);

        if (!isWeChat) {
            titleTV.setText("New Account");
        }

        avaliTV.setOnClickListener(this);
        getSmsCodeTV.setOnClickListener(this);
        findViewById(R.id.login_phone_back).setOnClickListener(this);
        findViewById(R.id.regist_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_phone_back:
                // Revokes any stored WEIXIN authorization before leaving. The listener ignores
                // every outcome, so finish() below does not wait for it.
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
                // Same revocation for QQ, so that neither provider's authorization outlives this
                // screen.
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, new UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
                // Runs straight after both revocations are issued. Their results are never
                // checked.
                finish();
                break;
            case R.id.regist_commit:
                doRegisterUser();
                break;
            case R.id.regist_get_sns_code:
                getSmsCode();
                break;
            case R.id.regist_agreement:
                startActivity(new Intent(this, ArgreementActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the same WEIXIN and QQ revocations as the
        // title back button, with results again ignored.
        super.onBackPressed();
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown message, so the Handler stops reposting and does not touch
        // getSmsCodeTV after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void doRegisterUser() {
        final String phone = phoneET.getText().toString().trim();
        final String password = passwordET.getText().toString().trim();
        String smsCode = smsCodeET.getText().toString().trim();
        // Phone and SMS code must both be non-empty after trimming, or the method shows a toast
        // and stops before any request.
        if (phone.equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (smsCode.equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The registration request is sent only in isWeChat mode, passing openId and takenMark
        // from the Intent along with the form fields.
        if (isWeChat) {
            HttpRequestManager.registerWechat(this, openId, phone, password, smsCode, takenMark, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(RegisterActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(BaseEntity rep) {
                    // errCode 0 and 1 both save the token from getObj, the login flag, openId and
                    // phone/password. Then 0 opens MainActivity and 1 opens RegisterDoneActivity
                    // for profile setup. Any other code shows the server's errMsg.
                    if (rep.getErrCode() == 0) {
                        SharePreferceUtil.setUserToken(RegisterActivity.this, rep.getObj());
                        SharePreferceUtil.setUserLogin(RegisterActivity.this, true);
                        SharePreferceUtil.setUserOpenId(RegisterActivity.this, openId);
                        SharePreferceUtil.setUserPhoneAndPassword(RegisterActivity.this, phone, password);

                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    } else if (rep.getErrCode() == 1) {
                        SharePreferceUtil.setUserToken(RegisterActivity.this, rep.getObj());
                        SharePreferceUtil.setUserLogin(RegisterActivity.this, true);
                        SharePreferceUtil.setUserOpenId(RegisterActivity.this, openId);
                        SharePreferceUtil.setUserPhoneAndPassword(RegisterActivity.this, phone, password);

                        startActivity(new Intent(RegisterActivity.this, RegisterDoneActivity.class));
                    } else {
                        Toast.makeText(RegisterActivity.this, rep.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void getSmsCode() {
        final String phone = phoneET.getText().toString().trim();
        if (phone.equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The code request needs only the trimmed phone number. On a network error the send button
        // is simply re-enabled.
        HttpRequestManager.getLoginCode(phone, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {

            @Override
            public void onError(Request request, Exception e) {
                getSmsCodeTV.setEnabled(true);
            }

            @Override
            public void onResponse(BaseEntity rep) {
                if (rep.getErrCode() == 0) {
                    smsCodeET.requestFocus();
                    // Starts the countdown the Handler reads, with the button kept disabled until
                    // it runs out.
                    timeCount = 120;
                    getSmsCodeTV.setEnabled(false);
                    handler.sendEmptyMessage(0);
                } else {
                    getSmsCodeTV.setEnabled(true);
                }
                // Shown for success and failure alike, so the user always sees the server's
                // message.
                Toast.makeText(RegisterActivity.this, rep.getErrMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
