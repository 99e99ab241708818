/*
 * Menu screen with two entries: one opens HealthArchivesActivity to view uploaded test reports,
 * the other opens WebInfoActivity with a body-test page address passed under the loadUrl extra.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;

public class BodyReportActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_body_report);

        // Closes with a plain finish and no custom exit animation.
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 查看已上传的检测报告
        findViewById(R.id.body_report_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BodyReportActivity.this, HealthArchivesActivity.class));
            }
        });

        // 进行身体检测
        findViewById(R.id.body_report_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BodyReportActivity.this, WebInfoActivity.class).putExtra("loadUrl","http://portal.example/wap/physicalTestIndex.html"));
            }
        });

    }
}
