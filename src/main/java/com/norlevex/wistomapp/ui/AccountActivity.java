/*
 * Account settings screen with three actions handled by one click listener: back finishes, the
 * change entry opens ChangePasswordActivity, and logout asks for confirmation in an
 * AlertButtonDialog. Confirming logout revokes the WEIXIN and QQ authorizations through
 * UMShareAPI. It then blanks the login flag, token, open id and stored phone and password in
 * SharePreferceUtil. Finally it clears the activity registered as "MainActivity" through
 * LocalActivityManager and opens LoginStyleActivity.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.LocalActivityManager;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.utils.SharePreferceUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;

import java.util.Map;

public class AccountActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        init();
    }

    private void init(){
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.account_change).setOnClickListener(this);
        findViewById(R.id.account_logout).setOnClickListener(this);
    }

    /**
     * One listener serves the three views registered in init, and the view id picks the action.
     * Any other id falls out of the switch doing nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back:
                this.finish();
                break;
            case R.id.account_change:
                startActivity(new Intent(this,ChangePasswordActivity.class));
                break;
            case R.id.account_logout:
                //确认是否退出当前账号
                AlertButtonDialog logoutDialog = new AlertButtonDialog(this);
                // The builder calls chain on the object returned by builder() and end in show().
                // The cancel button's listener has an empty body, so choosing it changes no stored
                // state.
                logoutDialog.builder().setTitle("退出").setMsg("确认退出当前账号？").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).setPositiveButton("退出",new View.OnClickListener(){
                    // Both deleteOauth calls below get listeners whose bodies are all empty. Their
                    // outcome is never checked, and the code after them does not wait on these
                    // callbacks before clearing the local login data.
                    @Override
                    public void onClick(View view) {
                        //退出登录后，取消授权
                        UMShareAPI.get(AccountActivity.this).deleteOauth(AccountActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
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

                        // Same revocation for the QQ authorization, again with its result ignored.
                        UMShareAPI.get(AccountActivity.this).deleteOauth(AccountActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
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

                        // Resets the login flag and blanks the token, open id, phone and password,
                        // so none of this account's values are left in these SharePreferceUtil
                        // fields.
                        SharePreferceUtil.setUserLogin(AccountActivity.this, false);
                        SharePreferceUtil.setUserToken(AccountActivity.this, "");
                        SharePreferceUtil.setUserOpenId(AccountActivity.this,"");
                        SharePreferceUtil.setUserPhoneAndPassword(AccountActivity.this,"","");
                        // The activity registered under the name "MainActivity" is cleared through
                        // LocalActivityManager before LoginStyleActivity is started.
                        LocalActivityManager.getInstance().clearActivity("MainActivity");
                        startActivity(new Intent(AccountActivity.this,LoginStyleActivity.class));
                    }
                }).show();

                break;
        }
    }
}
