/*
 * Feeds a caller-supplied list of fragments to a ViewPager: page n is list element n, and the page
 * count is the list size.
 */
package com.norlevex.wistomapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class ViewpagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public ViewpagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // Keeps the caller's list reference, so later changes to that list change what getItem and
        // getCount return.
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
