/*
 * Collects a free-text fault report for the device whose identifier arrives in the launching
 * intent under "EqpDeviceInfo", and shows a live character count while the user types. The commit
 * button sends the trimmed text with that identifier through HttpRequestManager.eqpReport. An
 * EqpReportDialog then shows the server's success flag, while a network error shows a toast.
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
import com.norlevex.wistomapp.entity.NewBaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.EqpReportDialog;

import okhttp3.Request;

/**
 * description: 故障上报
 */
public class EqpReportActivity extends BaseFragmentActivity {
    private EditText contentET;
    private TextView contentLenthTV;

    /**
     * Device identifier read from the intent in onCreate and passed unchanged to the report
     * request; it is an empty string until onCreate runs.
     */
    private String unId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqp_report);

        unId = getIntent().getExtras().getString("EqpDeviceInfo");

        contentET = findViewById(R.id.about_content);
        contentLenthTV = findViewById(R.id.about_content_length);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.about_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commit();
            }
        });
        contentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the untrimmed length against 160, e.g. "12/160" after twelve
                // characters; this listener only displays the count and does not stop longer
                // input.
                contentLenthTV.setText(contentET.getText().toString().length() + "/160");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void commit(){
        String content = contentET.getText().toString().trim();
        // Because the text is trimmed first, input made only of spaces counts as empty and is
        // rejected with a toast before any request is made.
        if("".equals(content)){
            Toast.makeText(EqpReportActivity.this,"请输入您要上报的内容",Toast.LENGTH_SHORT).show();
            return;
        }

        HttpRequestManager.eqpReport(this, unId, content, new OkHttpClientManager.RequestResultCallback<NewBaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(EqpReportActivity.this,"网络可能有点问题~",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(NewBaseEntity response) {
                // The dialog is built from response.isSuccess(), and the activity stays open
                // whether the report succeeded or failed.
                new EqpReportDialog(EqpReportActivity.this).builder().setCameraListener(null).setResult(response.isSuccess()).show();
            }
        });

    }
}
