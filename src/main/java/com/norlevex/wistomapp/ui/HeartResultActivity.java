package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;
import com.norlevex.wistomapp.entity.HeartRateWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;

import okhttp3.Request;

/**
 * Result of a heart check on the equipment scanned ("eqp_scan_info"): the equipment, and the
 * user's latest heart-rate record (the first of getUserBpm) with its grade.
 */
public class HeartResultActivity extends BaseFragmentActivity {
    private TextView bpmTV;
    private TextView gradeTV;
    private TextView timeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_title)).setText("心率检测结果");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EqpDeviceInfo device = (EqpDeviceInfo) getIntent().getSerializableExtra("eqp_scan_info");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, DisplayUtil.dip2px(this, 50), 0, 0);
        addText(content, device.getYardName() + " " + device.getName(), 14, "#999999");
        bpmTV = addText(content, "--", 60, "#5581FF");
        addText(content, "次/分", 14, "#999999");
        gradeTV = addText(content, "", 18, "#333333");
        timeTV = addText(content, "", 13, "#999999");
        ((ViewGroup) findViewById(R.id.simple_page_content)).addView(content);
        getHrRecord();
    }

    private TextView addText(LinearLayout parent, String text, int sizeSp, String color) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(Color.parseColor(color));
        textView.setPadding(0, DisplayUtil.dip2px(this, 4), 0, DisplayUtil.dip2px(this, 4));
        parent.addView(textView);
        return textView;
    }

    private void getHrRecord() {
        HttpRequestManager.getUserBpm(this, new OkHttpClientManager.RequestResultCallback<HeartRateWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(HeartResultActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(HeartRateWrapper entity) {
                if (entity.getErrCode() == 0 && entity.getObj() != null && !entity.getObj().isEmpty()) {
                    HeartRateWrapper.HeartRateData data = entity.getObj().get(0);
                    bpmTV.setText(String.valueOf(data.getBpm()));
                    gradeTV.setText(data.getBpm() < 60 ? "心率低" : data.getBpm() > 100 ? "心率高" : "正常");
                    timeTV.setText(data.getTimeStr());
                } else {
                    gradeTV.setText("暂无检测结果");
                }
            }
        });
    }
}
