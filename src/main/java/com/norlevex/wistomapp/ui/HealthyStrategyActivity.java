/*
 * Shows two tabbed content pages in a ViewPager driven by an IndicatorViewPager, with a coloured
 * bar under the selected tab title and title colours that switch as tabs change. Both pages are
 * FragmentFoundContent instances created up front and handed out by MyAdapter. The screen opens on
 * the tab given by the 1-based "page" int extra of the starting intent.
 */
package com.norlevex.wistomapp.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.fragment.FragmentFoundContent;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.indicator.ColorBar;
import com.norlevex.wistomapp.widget.indicator.Indicator;
import com.norlevex.wistomapp.widget.indicator.IndicatorViewPager;
import com.norlevex.wistomapp.widget.indicator.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class HealthyStrategyActivity extends BaseFragmentActivity {

    /**
     * Tab order must match the order of contentFragments, because MyAdapter takes its count from
     * this array and looks up fragments in that list by the same index.
     */
    private String[] tabNames = {"养生攻略", "教学视频"};

    private ViewPager pager;
    private IndicatorViewPager indicatorViewPager;
    private List<Fragment> contentFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_strategy);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentFragments = new ArrayList<>();
        contentFragments.add(FragmentFoundContent.newInstance(7));
        contentFragments.add(FragmentFoundContent.newInstance(6));

        pager = (ViewPager) findViewById(R.id.content_vp);
        final Indicator indicator = (Indicator) findViewById(R.id.guide_indicator);

        Resources resources = getResources();
        int selectColor = resources.getColor(R.color.color_333333);
        int unSelectColor = resources.getColor(R.color.color_999999);
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));

        // The limit equals the page count, so with two pages both fragments stay alive and keep
        // their state while switching tabs.
        pager.setOffscreenPageLimit(contentFragments.size());

        // The bar uses the selected text colour and is 60 dp wide, converted to pixels for the
        // screen density.
        ColorBar scrollBar = new ColorBar(this, selectColor, 5);
        scrollBar.setWidth(DisplayUtil.dip2px(this, 60));
        indicator.setScrollBar(scrollBar);

        indicatorViewPager = new IndicatorViewPager(indicator, pager);
        indicatorViewPager.setClickIndicatorAnim(false);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

        // "page" is 1-based, so 1 opens the first tab and 2 the second. getExtras() must not be
        // null. If the key is absent, getInt gives 0 and the index becomes -1, which ViewPager
        // clamps to the first tab.
        pager.setCurrentItem(getIntent().getExtras().getInt("page") - 1);

    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(HealthyStrategyActivity.this);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TextView tv;
            if (convertView == null) {
                // The root of the tab layout must be a TextView, because the view is cast to one
                // below. A recycled view is reused as it is, and only its text is reset.
                convertView = inflater.inflate(R.layout.layout_title_tab, container, false);
            }
            tv = (TextView) convertView;
            tv.setText(tabNames[position]);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return contentFragments.get(position);
        }
    }
}
