/*
 * Checks the old, new and repeated passwords locally, then sends the old and new ones to the
 * server and, on success, saves the new password with the stored phone number before closing. Each
 * failed check shows a toast and returns, so only the first problem is reported, and the request
 * is sent only once every check passes.
 */
package com.norlevex.wistomapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import okhttp3.Request;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends BaseFragmentActivity {

    private EditText oldPasswordET;
    private EditText newPassWordET;
    private EditText rePasswordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        oldPasswordET = (EditText) findViewById(R.id.update_password_old);
        newPassWordET = (EditText) findViewById(R.id.update_password_new);
        rePasswordET = (EditText) findViewById(R.id.update_password_re);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.update_password_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitToUpdate();
            }
        });

    }

    /**
     * Checks run in a fixed order: empty fields, a mismatch between the new and repeated password,
     * then DisplayUtil.isPassword on each field. Inputs are trimmed first, so a field holding only
     * spaces counts as empty and leading or trailing spaces are never sent.
     */
    private void commitToUpdate() {
        // Both values are final so the asynchronous callback can use them; newPwdStr is stored
        // locally after a successful reply.
        final String oldPwdStr = oldPasswordET.getText().toString().trim();
        final String newPwdStr = newPassWordET.getText().toString().trim();
        String rePwdStr = rePasswordET.getText().toString().trim();

        if (oldPwdStr.equals("")){
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPwdStr.equals("")){
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (rePwdStr.equals("")){
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!rePwdStr.equals(newPwdStr)) {
            Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!DisplayUtil.isPassword(oldPwdStr)) {
            Toast.makeText(ChangePasswordActivity.this, "原密码格式错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!DisplayUtil.isPassword(newPwdStr)) {
            Toast.makeText(ChangePasswordActivity.this, "新密码格式错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!DisplayUtil.isPassword(rePwdStr)) {
            Toast.makeText(ChangePasswordActivity.this, "确认密码格式错误", Toast.LENGTH_SHORT).show();
            return;
        }

        HttpRequestManager.changePwd(this,  oldPwdStr, newPwdStr, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(ChangePasswordActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity response) {
                // Only code 0 counts as success. The stored phone number is read back and saved
                // again with the new password, so later reads of the stored password return the
                // new one. Any other code shows the server's message and leaves the screen open
                // for another try.
                if (response.getErrCode() == 0) {
                    //存储到本地
                    SharePreferceUtil.setUserPhoneAndPassword(ChangePasswordActivity.this, SharePreferceUtil.getUserPhone(ChangePasswordActivity.this), newPwdStr);
                    finish();
                    Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
