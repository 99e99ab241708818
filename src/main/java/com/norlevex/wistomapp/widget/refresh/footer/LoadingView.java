/*
 * Builds the load-more footer in code as a centered horizontal row: a 20 dp progress spinner
 * followed by a grey loading label, padded 8 dp away from it. It keeps no state and offers nothing
 * beyond its constructor.
 */
package com.norlevex.wistomapp.widget.refresh.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Load-more footer: a small progress circle and "加载中...".
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = DisplayUtil.dip2px(context, 20);
        addView(new ProgressBar(context), new LayoutParams(size, size));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setPadding(DisplayUtil.dip2px(context, 8), 0, 0, 0);
        addView(textView);
    }
}
