/*
 * Shows the agreement text from a string resource in a white scrolling page inside the shared
 * simple-page layout; the back button closes it.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * 用户协议
 */
public class ArgreementActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_title)).setText("用户协议");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The text view is built in code because the shared layout supplies only a title bar and
        // an empty content container.
        TextView contentTV = new TextView(this);
        // 15 dp converted to pixels for this screen's density, used as padding on all four sides.
        int padding = DisplayUtil.dip2px(this, 15);
        contentTV.setPadding(padding, padding, padding, padding);
        contentTV.setTextSize(14);
        // A 1.3 multiplier on line height with no extra spacing, for readability of long text.
        contentTV.setLineSpacing(0, 1.3f);
        contentTV.setTextColor(Color.parseColor("#333333"));
        contentTV.setText(R.string.agreement_content);
        // The ScrollView lets text longer than the screen scroll; it holds the single text view as
        // its only child.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(contentTV);
        ((ViewGroup) findViewById(R.id.simple_page_content)).addView(scrollView);
    }
}
