/*
 * Lays the tabs out in a horizontal row of equal weights and keeps two things in step with the
 * pager position: each tab's transition percent, pushed to the OnTransitionTextListener, and the
 * bar drawn under the tabs. onPageScrolled stores the position and offset, then updates and
 * redraws; setCurrentItem does the same with offset 0.
 */
package com.norlevex.wistomapp.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tabs sharing the width equally, with the scroll bar under the selected one following the pages.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {
    private OnTransitionTextListener transitionListener;
    private ColorBar scrollBar;
    private OnItemSelectListener itemSelectListener;
    private int position;
    private float offset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        // Applies the current position to the tabs straight away.
        updateTabs();
    }

    @Override
    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setTabs(View[] tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    @Override
    public void setCurrentItem(int position) {
        onPageScrolled(position, 0);
    }

    @Override
    public void onPageScrolled(int position, float offset) {
        this.position = position;
        this.offset = offset;
        updateTabs();
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            if (transitionListener != null) {
                // Example: position 1 with offset 0.25 gives tab 1 a percent of 0.75, tab 2 a
                // percent of 0.25, and every other tab 0.
                float percent = i == position ? 1 - offset : i == position + 1 ? offset : 0;
                transitionListener.onTransition(getChildAt(i), percent);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the bar lies over them, and skipped until a tab exists at
        // position.
        if (scrollBar == null || position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        // The tab's centre plus offset times its width, which relies on equal tab widths: tab 1
        // spanning 200 to 400 with offset 0.25 gives 300 + 50 = 350.
        float center = (tab.getLeft() + tab.getRight()) / 2f + tab.getWidth() * offset;
        scrollBar.draw(canvas, center, tab.getWidth(), getHeight());
    }
}
