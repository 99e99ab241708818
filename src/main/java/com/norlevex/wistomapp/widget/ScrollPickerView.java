/*
 * Shows a list of items along one axis and treats the item under the view's middle as selected.
 * pos is the only scroll state. Drags move it directly, and a release hands it to a Scroller that
 * ends on a whole item. computeScroll feeds the scroller back through moveTo, which clamps pos and
 * recomputes selected. Subclasses draw each item from its distance to the middle. The listener
 * hears only about settled scrolls and setSelectedPosition calls.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling picker: the items sit in a row (android:orientation="horizontal") or a column (the
 * default), the one under the middle is the selected one, and a drag or fling comes to rest on an
 * item and then reports it. Subclasses draw the items.
 */
public abstract class ScrollPickerView<T> extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Number of item slots along the view: a 250px length gives itemSize 50.
     */
    private static final int VISIBLE_COUNT = 5;

    private final List<T> data = new ArrayList<>();
    private final Scroller scroller;
    private final int minFling;
    private final boolean horizontal;
    private VelocityTracker tracker;
    private OnSelectedListener listener;
    private int itemSize;
    // Scroll position in px along the picker; item i is in the middle at i * itemSize.
    private int pos;
    private int selected;
    private float last;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // A release must be four times faster than the system minimum fling speed to fling; slower
        // releases just snap.
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        horizontal = attrs != null && attrs.getAttributeIntValue(ANDROID_NS, "orientation",
                LinearLayout.VERTICAL) == LinearLayout.HORIZONTAL;
    }

    public void setData(List<? extends T> list) {
        data.clear();
        data.addAll(list);
        // Keeps the old selection inside the new list, and an empty list gives 0. The listener is
        // not called here.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        pos = selected * itemSize;
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        scroller.forceFinished(true);
        selected = Math.max(0, Math.min(position, data.size() - 1));
        pos = selected * itemSize;
        invalidate();
        notifySelected();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    protected abstract void drawItem(Canvas canvas, T item, float distance, float center);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemSize = Math.max(1, (horizontal ? w : h) / VISIBLE_COUNT);
        pos = selected * itemSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty() || itemSize == 0) {
            return;
        }
        float middle = (horizontal ? getWidth() : getHeight()) / 2f;
        // Only items within three slots of the centred index are drawn. With itemSize 40 and pos
        // 90, centre is 2, items 0 to 5 are drawn, and item 2 gets distance -0.25.
        int centre = pos / itemSize;
        for (int i = Math.max(0, centre - VISIBLE_COUNT / 2 - 1);
             i <= Math.min(data.size() - 1, centre + VISIBLE_COUNT / 2 + 1); i++) {
            int shift = i * itemSize - pos;
            drawItem(canvas, data.get(i), shift / (float) itemSize, middle + shift);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float p = horizontal ? event.getX() : event.getY();
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                last = p;
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(pos + (int) (last - p));
                // Only the whole pixels that were applied are taken off last, so fractions of a
                // pixel carry over and slow drags still add up.
                last -= (int) (last - p);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                // The velocity is negated so that a release moving toward the start (up or left)
                // pushes pos forward, the same direction ACTION_MOVE uses.
                int v = (int) -(horizontal ? tracker.getXVelocity() : tracker.getYVelocity());
                tracker.recycle();
                tracker = null;
                if (Math.abs(v) > minFling) {
                    // The Scroller's x axis carries pos in both orientations. The fling's end is
                    // moved to the nearest item boundary inside 0 to (size-1)*itemSize.
                    scroller.fling(pos, 0, v, 0, 0, (data.size() - 1) * itemSize, 0, 0);
                    scroller.setFinalX(snap(scroller.getFinalX()));
                } else {
                    scroller.startScroll(pos, 0, snap(pos) - pos, 0, 200);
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
            // The scroller is finished only on the last computed step, and only then is the
            // listener told about the final item.
            if (scroller.isFinished()) {
                notifySelected();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private int snap(int p) {
        // Rounds to the nearest item boundary: with itemSize 50, p 124 gives 100 and p 125 gives
        // 150.
        return Math.round(p / (float) itemSize) * itemSize;
    }

    private void moveTo(int p) {
        pos = Math.max(0, Math.min(p, (data.size() - 1) * itemSize));
        selected = Math.round(pos / (float) itemSize);
        invalidate();
    }

    private void notifySelected() {
        if (listener != null && !data.isEmpty()) {
            listener.onSelected(this, selected);
        }
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
