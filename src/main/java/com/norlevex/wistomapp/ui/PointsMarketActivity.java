/*
 * Shows the points-shop page as a notice. onCreate passes a fixed title and message to showNotice,
 * which MoreActivity also calls. showNotice inflates the shared simple-page layout, sets the
 * title, makes the back control finish the activity and adds a centred grey TextView with the
 * notice to the content container.
 */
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
 * 积分商城: the shop is not open yet, so the page says so.
 */
public class PointsMarketActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNotice(this, "积分商城", "积分商城即将开放，敬请期待");
    }

    /** A page with only a title bar and a notice (MoreActivity shows one too). */
    static void showNotice(final BaseFragmentActivity activity, String title, String notice) {
        // The layout must be set first, because the findViewById calls below look up views inside
        // it.
        activity.setContentView(R.layout.activity_simple_page);
        ((TextView) activity.findViewById(R.id.simple_page_title)).setText(title);
        activity.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        TextView tipsTV = new TextView(activity);
        tipsTV.setGravity(Gravity.CENTER);
        tipsTV.setTextSize(15);
        tipsTV.setTextColor(Color.parseColor("#999999"));
        tipsTV.setText(notice);
        ((ViewGroup) activity.findViewById(R.id.simple_page_content)).addView(tipsTV);
    }
}
