/*
 * Hosts four tabbed pages in a ViewPager linked to a tab indicator. Each page is a
 * FragmentFoundContent built with its own type number. initView builds the page list and styles
 * the indicator with selected and unselected text colours and a colour bar. It then binds
 * indicator and pager through IndicatorViewPager, using an adapter that takes tab titles from
 * tabNames and pages from contentFragments by the same index.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.indicator.ColorBar;
import com.norlevex.wistomapp.widget.indicator.Indicator;
import com.norlevex.wistomapp.widget.indicator.IndicatorViewPager;
import com.norlevex.wistomapp.widget.indicator.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:资讯
 */

public class FragmentFound extends Fragment {

    /**
     * Paired by index with contentFragments. getCount uses this array's length, so both lists must
     * stay the same length, or getFragmentForPage goes out of bounds.
     */
    private String[] tabNames = {"政务", "体育", "视频", "干货"};
    private IndicatorViewPager indicatorViewPager;
    private List<Fragment> contentFragments;
    private ViewPager pager;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated once and reused; on later calls the cached view is detached from its old parent
        // before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_found, null);
            initView();
        } else {

        ViewParent parent =  rootView.getParent();
          if (null != parent) {
               ViewGroup group = (ViewGroup)parent;
                group.removeView(rootView);
           }

        }
        return rootView;
    }

    private void initView() {
        // The type numbers 1, 2, 6 and 7 go to newInstance and become the info type each page
        // requests. Tab i shows contentFragments at index i.
        contentFragments = new ArrayList<>();
        contentFragments.add(FragmentFoundContent.newInstance(1));
        contentFragments.add(FragmentFoundContent.newInstance(2));
        contentFragments.add(FragmentFoundContent.newInstance(6));
        contentFragments.add(FragmentFoundContent.newInstance(7));
        pager = rootView.findViewById(R.id.content_vp);
        Indicator indicator = rootView.findViewById(R.id.guide_indicator);
        Resources res = getActivity().getResources();

        int selectTextColor = res.getColor(R.color.color_333333);
        int unSelectTextColor = res.getColor(R.color.color_999999);
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectTextColor, unSelectTextColor));
        // Keeps pages within two of the current one alive. With four tabs, from the first tab
        // pages 1 and 2 stay created, while page 3 may be destroyed.
        pager.setOffscreenPageLimit(2);
        // The sliding bar uses the selected text colour, and its width is set from 60 dp converted
        // to pixels.
        ColorBar scrollBar = new ColorBar(getActivity(), selectTextColor, 5);
        scrollBar.setWidth(DisplayUtil.dip2px(getActivity(),60.0F));
        indicator.setScrollBar(scrollBar);
        indicatorViewPager = new IndicatorViewPager(indicator, pager);
        // Tapping a tab switches pages without the indicator animation.
        indicatorViewPager.setClickIndicatorAnim(false);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
    }

    /**
     * Supplies tab views and page fragments by position. The fragments come from the prebuilt list
     * rather than being created here, so each tab always shows the same instance.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, and only its text is reset for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_title_tab, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            return contentFragments.get(position);
        }
    }
}
