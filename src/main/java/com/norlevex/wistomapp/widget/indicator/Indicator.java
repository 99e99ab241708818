package com.norlevex.wistomapp.widget.indicator;

import android.view.View;

/**
 * A row of tabs over a ViewPager, kept in step with it by IndicatorViewPager.
 */
public interface Indicator {

    void setOnTransitionListener(OnTransitionTextListener listener);

    void setScrollBar(ColorBar scrollBar);

    /**
     * Replaces the tabs with these views.
     */
    void setTabs(View[] tabs);

    void setOnItemSelectListener(OnItemSelectListener listener);

    void setCurrentItem(int position);

    /**
     * The pages are between position and position + 1, offset (0 to 1) of the way to the next.
     */
    void onPageScrolled(int position, float offset);

    interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
