/*
 * Builds the refresh header in code: a FrameLayout holding one default ProgressBar at its wrapped
 * size, centered in whatever height the parent gives it.
 */
package com.norlevex.wistomapp.widget.refresh.header.progresslayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Refresh header: a spinning progress circle.
 */
public class ProgressLayout extends FrameLayout {

    public ProgressLayout(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
