/*
 * Keeps the ruler's pixel shift in offset, with value v under the pointer when offset is v*gap,
 * where gap is 10dp. Drags change offset directly, and a release starts either a Scroller fling or
 * a short snap. computeScroll feeds the scroller back through moveTo, which is where offset is
 * clamped and currentNum is updated. onDraw derives all the visible ticks from offset.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Horizontal ruler from 0 to 250 with a fixed pointer in the middle. Dragging or flinging moves the
 * ruler; each whole number that passes under the pointer is reported, and the ruler comes to rest
 * on a whole number.
 */
public class SlidingRuleView extends View {
    private static final int MAX = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int gap;
    private final int minFling;
    private VelocityTracker tracker;
    private ValueChangeListener listener;
    // Ruler offset in px; value v is under the pointer at v * gap.
    private int offset;
    private int currentNum;
    private float last;

    public SlidingRuleView(Context context) {
        this(context, null);
    }

    public SlidingRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gap = DisplayUtil.dip2px(context, 10);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtil.sp2px(context, 14));
    }

    public void setCurrentNum(int num) {
        scroller.forceFinished(true);
        // The number is clamped to 0..250, and unlike a drag this does not call the listener.
        currentNum = Math.max(0, Math.min(num, MAX));
        offset = currentNum * gap;
        invalidate();
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getWidth() / 2f;
        int h = getHeight();
        // Only ticks within half a width of the pointer, plus one on each side, are drawn. With
        // width 300, gap 30 and offset 900 (value 30), values 24 to 36 are drawn and value 30
        // lands at x 150.
        int first = Math.max(0, (int) ((offset - middle) / gap) - 1);
        int lastNum = Math.min(MAX, (int) ((offset + middle) / gap) + 1);
        paint.setColor(Color.parseColor("#999999"));
        paint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1));
        for (int v = first; v <= lastNum; v++) {
            float x = middle + v * gap - offset;
            boolean major = v % 10 == 0;
            // Every 10th tick is 45 percent of the height and gets a label, every 5th is 35
            // percent, and the rest are 25 percent.
            canvas.drawLine(x, 0, x, h * (major ? 0.45f : v % 5 == 0 ? 0.35f : 0.25f), paint);
            if (major) {
                canvas.drawText(String.valueOf(v), x, h * 0.8f, paint);
            }
        }
        paint.setColor(Color.parseColor("#3BC9DD"));
        paint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 3));
        canvas.drawLine(middle, 0, middle, h * 0.55f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                last = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(offset + (int) (last - event.getX()));
                // Only the whole pixels that were applied are taken off last, so fractions of a
                // pixel carry over to the next move.
                last -= (int) (last - event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                // Moving the finger left gives a negative x velocity, which becomes positive here.
                // offset then grows, as it does in a drag.
                int v = (int) -tracker.getXVelocity();
                tracker.recycle();
                tracker = null;
                if (Math.abs(v) > minFling) {
                    scroller.fling(offset, 0, v, 0, 0, MAX * gap, 0, 0);
                    scroller.setFinalX(Math.round(scroller.getFinalX() / (float) gap) * gap);
                } else {
                    // currentNum already holds offset rounded to the nearest value, so a slow
                    // release slides the remaining distance to it over 200ms.
                    scroller.startScroll(offset, 0, currentNum * gap - offset, 0, 200);
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    private void moveTo(int px) {
        offset = Math.max(0, Math.min(px, MAX * gap));
        // Rounds to the nearest value: with gap 30, offset 44 gives 1 and offset 45 gives 2. The
        // listener is called only when this number changes, so a step that jumps over several
        // values reports just the last one.
        int num = Math.round(offset / (float) gap);
        if (num != currentNum) {
            currentNum = num;
            if (listener != null) {
                listener.valueChange(num);
            }
        }
        invalidate();
    }

    public interface ValueChangeListener {
        void valueChange(int num);
    }
}
