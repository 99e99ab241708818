/*
 * Draws a thin light-grey line between RecyclerView rows by reserving one pixel after each child
 * and painting a one-pixel rectangle into that gap in onDraw. Any orientation other than vertical
 * is treated as horizontal.
 */
package com.norlevex.wistomapp.widget.cityselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel divider after each row: below it in a vertical list, to its right in a horizontal
 * one (orientation as in LinearLayoutManager).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        this.mOrientation = orientation;
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#E6E6E6"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the pixel the line is painted into; without it the line would cover the row's
        // own edge.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Spans the list's width inside its horizontal padding, starting at the row's
                // bottom edge and running one pixel down.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + 1, mPaint);
            } else {
                // Mirrors the vertical case: one pixel to the right of the row, across the list's
                // height inside its vertical padding.
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + 1,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
