package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;

/**
 * 更多功能: none is open in this area yet, as the home page also tells.
 */
public class MoreActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_title)).setText("更多");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tipsTV = new TextView(this);
        tipsTV.setGravity(Gravity.CENTER);
        tipsTV.setTextSize(15);
        tipsTV.setTextColor(Color.parseColor("#999999"));
        tipsTV.setText("抱歉，该地区暂未开放更多功能");
        ((ViewGroup) findViewById(R.id.simple_page_content)).addView(tipsTV);
    }
}
