package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Slide-to-confirm bar: a thumb on the left that can be dragged to the right. Let go near the
 * right end, it settles there and the listener fires; let go earlier, it slides back.
 */
public class SlideRightViewDragHelper extends FrameLayout {
    private final TextView thumb;
    private final ViewDragHelper dragHelper;
    private OnReleasedListener listener;
    private int thumbLeft;

    public SlideRightViewDragHelper(Context context) {
        this(context, null);
    }

    public SlideRightViewDragHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new TextView(context);
        thumb.setText("›››");
        thumb.setTextColor(Color.WHITE);
        thumb.setGravity(Gravity.CENTER);
        thumb.setBackgroundColor(Color.parseColor("#3BC9DD"));
        addView(thumb, new LayoutParams(DisplayUtil.dip2px(context, 60), LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == thumb;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, range()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                thumbLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean reached = releasedChild.getLeft() >= range() * 0.8f;
                dragHelper.settleCapturedViewAt(reached ? range() : 0, releasedChild.getTop());
                invalidate();
                if (reached && listener != null) {
                    listener.onReleased();
                }
            }
        });
    }

    public void setOnReleasedListener(OnReleasedListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the thumb back on the left.
     */
    public void setSlideInit() {
        dragHelper.abort();
        thumb.offsetLeftAndRight(-thumb.getLeft());
        thumbLeft = 0;
    }

    private int range() {
        return getWidth() - thumb.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumb.bringToFront();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        thumb.offsetLeftAndRight(thumbLeft - thumb.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    public interface OnReleasedListener {
        void onReleased();
    }
}
