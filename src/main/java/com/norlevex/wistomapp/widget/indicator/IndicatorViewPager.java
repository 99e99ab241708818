/*
 * Wires an Indicator and a ViewPager in both directions: tab taps call the pager's setCurrentItem,
 * and the pager's scroll and selection callbacks move the indicator. setAdapter builds one tab
 * view per page, hands them to the indicator, installs the adapter, then syncs the indicator to
 * the pager's current page. currentItem remembers the last selected page, so the page-change
 * listener gets both the previous page and the new one.
 */
package com.norlevex.wistomapp.widget.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins an Indicator to a ViewPager: the adapter gives a tab view and a fragment per page, a tab
 * tap turns to its page, and paging moves the indicator.
 */
public class IndicatorViewPager {
    private final Indicator indicator;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener pageChangeListener;
    private boolean clickAnim = true;
    private int currentItem;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Whether a tap turns the page with animation follows setClickIndicatorAnim, which
                // is true unless changed.
                IndicatorViewPager.this.viewPager.setCurrentItem(position, clickAnim);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorViewPager.this.indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                int pre = currentItem;
                currentItem = position;
                // Snaps the indicator to offset 0 on the selected page.
                IndicatorViewPager.this.indicator.setCurrentItem(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onIndicatorPageChange(pre, position);
                }
            }
        });
    }

    public void setClickIndicatorAnim(boolean anim) {
        clickAnim = anim;
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        View[] tabs = new View[adapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            // The indicator is cast to ViewGroup to serve as the tabs' container, so it must be
            // one; no view is reused, since convertView is always null.
            tabs[i] = adapter.getViewForTab(i, null, (ViewGroup) indicator);
        }
        indicator.setTabs(tabs);
        // Tabs are set before the indicator is synced, so the first setCurrentItem has tabs to
        // colour; the page-change listener is not called for this initial page.
        viewPager.setAdapter(adapter);
        currentItem = viewPager.getCurrentItem();
        indicator.setCurrentItem(currentItem);
    }

    public void setCurrentItem(int item, boolean anim) {
        // The indicator follows through the pager callbacks registered in the constructor.
        viewPager.setCurrentItem(item, anim);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * Pages are fragments; each also has a tab view.
     */
    public abstract static class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The page count comes from the subclass's getCount, which also sizes the tab array in
            // setAdapter.
            return getFragmentForPage(position);
        }

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);
    }
}
