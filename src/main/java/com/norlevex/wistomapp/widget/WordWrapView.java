/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule: the first sizes
 * each child and adds up the rows, the second places the children. The two loops must stay in step
 * for the rows to match. Items are spaced 8dp apart and rows 4dp.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Lays its children out left to right and wraps to a new row when the next one no longer fits.
 */
public class WordWrapView extends ViewGroup {
    private final int spaceH;
    private final int spaceV;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spaceH = DisplayUtil.dip2px(context, 8);
        spaceV = DisplayUtil.dip2px(context, 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child may be at most as wide as the content area and has no height limit.
            child.measure(MeasureSpec.makeMeasureSpec(maxRight - getPaddingLeft(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A child that starts a row is never wrapped, so one wider than the row still gets a
            // row of its own. With 300px of content, 120px children and 8dp at 16px, the third
            // child would start at 272 and wraps instead.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spaceV;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spaceH;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the bottom of the last row plus padding, resolved against the parent's
        // limits, and GONE children add nothing. The width is the spec size as given.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spaceV;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spaceH;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
