/*
 * Feedback screen: the user types into a field whose live length is shown as "n/160", and the
 * commit button trims the text and sends it through HttpRequestManager.giveFeedback. Blank input
 * is stopped with a toast before any request is made. The server's reply is shown as a toast: a
 * thank-you on error code 0, otherwise the server's own message. The back button just finishes the
 * activity.
 */
package com.norlevex.wistomapp.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;

import okhttp3.Request;

public class AboutActivity extends BaseFragmentActivity {

    //view相关
    private EditText contentET;
    /**
     * Shows the current length of contentET against 160, refreshed on every edit by the
     * TextWatcher registered in init.
     */
    private TextView contentLenthTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    /**
     * setContentView must have run first, because every findViewById here reads the inflated
     * activity_about layout.
     */
    private void init(){
        contentET = findViewById(R.id.about_content);
        contentLenthTV = findViewById(R.id.about_content_length);

        //返回
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });
        //提交
        findViewById(R.id.about_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });
        //输入框回调
        contentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole field, not the callback arguments, and does not trim. For " abc
                // " this shows "5/160", while commit would send "abc".
                contentLenthTV.setText(contentET.getText().toString().length()+"/160");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 提交
     */
    private void commit(){
        String content = contentET.getText().toString().trim();
        // Because the text was trimmed first, input made only of spaces also counts as empty and
        // gets the prompt instead of a request.
        if("".equals(content)){
            Toast.makeText(AboutActivity.this,"请输入您要反馈的内容",Toast.LENGTH_SHORT).show();
        }else {
            HttpRequestManager.giveFeedback(AboutActivity.this,content,new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(AboutActivity.this,"网络可能有点问题~",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(BaseEntity response) {
                    if (response.getErrCode() == 0){
                        Toast.makeText(AboutActivity.this,"智慧体育公园已经收到您宝贵的意见",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(AboutActivity.this,response.getErrMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }
}
