/*
 * Paints a fixed column of 27 index labels, a hot-city label followed by A to Z, in equal slots
 * over the view's height less the navigation bar height. Touch events map the finger's y to a
 * slot. Each time the slot changes, its label is highlighted, shown in the overlay and sent with
 * its slot number to the listener. Lifting or cancelling clears the highlight and hides the
 * overlay.
 */
package com.norlevex.wistomapp.widget.cityselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * The letter bar beside the city list. Touching or sliding over it reports the index under the
 * finger and shows it in the overlay text view until the finger lifts.
 */
public class SideIndexBar extends View {
    private static final String[] INDEX_ITEMS = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint;
    private int mTextColor;
    private int mTouchedColor;
    /**
     * -1 means no slot is touched, so no label is highlighted.
     */
    private int mCurrentIndex = -1;
    private int mNavigationBarHeight;
    private TextView mOverlayTextView;
    private OnIndexTouchedChangedListener mOnIndexChangedListener;

    public interface OnIndexTouchedChangedListener {
        void onIndexChanged(String index, int position);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(DisplayUtil.sp2px(context, 11));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mTextColor = Color.parseColor("#666666");
        mTouchedColor = Color.parseColor("#5581FF");
    }

    /**
     * The items are spread over the view's height less this many pixels at the bottom.
     */
    public void setNavigationBarHeight(int height) {
        this.mNavigationBarHeight = height;
    }

    public SideIndexBar setOverlayTextView(TextView overlay) {
        this.mOverlayTextView = overlay;
        return this;
    }

    public void setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        this.mOnIndexChangedListener = listener;
    }

    private float itemHeight() {
        // Example: a height of 1080 with a 135 bar gives 945 / 27 = 35px per slot. The max keeps
        // the divisor positive when the bar is as tall as the view or layout has not happened yet.
        return (float) Math.max(getHeight() - mNavigationBarHeight, 1) / INDEX_ITEMS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            mPaint.setColor(i == mCurrentIndex ? mTouchedColor : mTextColor);
            // Centres each label vertically in its slot; the x at half the width pairs with the
            // centre text alignment.
            float baseline = itemHeight * i + (itemHeight - metrics.bottom - metrics.top) / 2;
            canvas.drawText(INDEX_ITEMS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The index is y divided by the slot height, truncated and clamped: with 35px
                // slots, y = 100 is slot 2 ("B"), and a finger above the top or below the bottom
                // maps to the first or last slot.
                int index = (int) (event.getY() / itemHeight());
                index = Math.max(0, Math.min(INDEX_ITEMS.length - 1, index));
                // Callbacks fire only when the slot changes, so sliding within one label does not
                // repeat them.
                if (index != mCurrentIndex) {
                    mCurrentIndex = index;
                    if (mOverlayTextView != null) {
                        mOverlayTextView.setVisibility(VISIBLE);
                        mOverlayTextView.setText(INDEX_ITEMS[index]);
                    }
                    if (mOnIndexChangedListener != null) {
                        mOnIndexChangedListener.onIndexChanged(INDEX_ITEMS[index], index);
                    }
                    invalidate();
                }
                // Consuming DOWN keeps the following MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so that the next touch on the same label counts as a change again.
                mCurrentIndex = -1;
                if (mOverlayTextView != null) {
                    mOverlayTextView.setVisibility(GONE);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
