/*
 * Measures the layout square by reusing the width measure spec for the height. Its children are
 * also laid out within that square bound, whatever height the parent offered.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 宽高一致的
 */
public class RectRelativeLayout extends RelativeLayout {
    public RectRelativeLayout(Context context) {
        super(context);
    }

    public RectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //保持宽高一致
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
