/*
 * Hosts three ranking lists in a ViewPager, one page per period, with a row of day, week and month
 * tabs that select pages. A tab click jumps the pager to its page. The pager's page-change
 * listener then passes the new position to setTitleStatus, which recolors all three tabs. The
 * order in which fragments are added to contentFragments fixes the page positions that both the
 * click handlers and setTitleStatus rely on.
 */
package com.norlevex.wistomapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.ViewpagerFragmentAdapter;
import com.norlevex.wistomapp.ui.fragment.FragmentRankContent;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseFragmentActivity {

    private List<Fragment> contentFragments;
    private ViewPager pager;
    private TextView dayTV, weekTV, monthTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        dayTV = (TextView) findViewById(R.id.ranking_day);
        weekTV = (TextView) findViewById(R.id.ranking_week);
        monthTV = (TextView) findViewById(R.id.ranking_month);

        // 天按钮监听
        dayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pager is only assigned further down in onCreate, but clicks arrive after
                // onCreate returns, so it is set by then. Position 2 is the "day" fragment, and
                // false switches pages without a scroll animation.
                pager.setCurrentItem(2, false);
            }
        });
        // 周按钮监听
        weekTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, false);
            }
        });
        // 月按钮监听
        monthTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, false);
            }
        });
        // 返回按钮
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 添加内容Fragment
        contentFragments = new ArrayList<Fragment>();
        // Positions follow insertion order: month is 0, week is 1, day is 2. Reordering these
        // lines means changing the tab click targets and the cases in setTitleStatus to match.
        contentFragments.add(FragmentRankContent.newInstance("month"));
        contentFragments.add(FragmentRankContent.newInstance("week"));
        contentFragments.add(FragmentRankContent.newInstance("day"));

        pager = (ViewPager) findViewById(R.id.content_vp);
        // With only three pages, a limit of 3 keeps every fragment attached while the user swipes,
        // so no page is torn down and rebuilt.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new ViewpagerFragmentAdapter(getSupportFragmentManager(), contentFragments));
        // 监听viewpager
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls from the tabs that change the
                // page, so tab colors follow both.
                setTitleStatus(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /***
     * 设置标题栏按钮颜色
     */
    private void setTitleStatus(int index) {
        // The selected tab gets white text on shape_ranking_normal and the other two get red text
        // on shape_ranking_pressed. For example, index 1 (week) whitens weekTV only. Any index
        // outside 0 to 2 leaves the colors unchanged.
        switch (index) {
            case 0:
                dayTV.setTextColor(getResources().getColor(R.color.color_red));
                weekTV.setTextColor(getResources().getColor(R.color.color_red));
                monthTV.setTextColor(getResources().getColor(R.color.color_white));
                dayTV.setBackgroundResource(R.drawable.shape_ranking_pressed);
                weekTV.setBackgroundResource(R.drawable.shape_ranking_pressed);
                monthTV.setBackgroundResource(R.drawable.shape_ranking_normal);
                break;
            case 1:
                dayTV.setTextColor(getResources().getColor(R.color.color_red));
                weekTV.setTextColor(getResources().getColor(R.color.color_white));
                monthTV.setTextColor(getResources().getColor(R.color.color_red));
                dayTV.setBackgroundResource(R.drawable.shape_ranking_pressed);
                weekTV.setBackgroundResource(R.drawable.shape_ranking_normal);
                monthTV.setBackgroundResource(R.drawable.shape_ranking_pressed);
                break;
            case 2:
                dayTV.setTextColor(getResources().getColor(R.color.color_white));
                weekTV.setTextColor(getResources().getColor(R.color.color_red));
                monthTV.setTextColor(getResources().getColor(R.color.color_red));
                dayTV.setBackgroundResource(R.drawable.shape_ranking_normal);
                weekTV.setBackgroundResource(R.drawable.shape_ranking_pressed);
                monthTV.setBackgroundResource(R.drawable.shape_ranking_pressed);
                break;
        }
    }
}
