/*
 * Shows a full-screen, portrait-only walkthrough of three images in a ViewPager, with three dot
 * indicators and a start button that appears on the last page. onCreate builds one ImageView for
 * each entry in imageRes and passes the list to RunningViewPagerAdapter. The page-change listener
 * then keeps the dots and the start button in step with the selected page. Tapping the start
 * button opens LoginStyleActivity, stores false through SharePreferceUtil.setShowGuideUI and
 * closes this screen.
 */
package com.norlevex.wistomapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

    private ImageView point1IV, point2IV, point3IV;
    private ImageView startIV;

    private ViewPager guidanceVP;
    /**
     * The order of these drawables is the page order. The three indicator views, the divisor of 3
     * and the three cases in onPageSelected all assume exactly three entries.
     */
    private int[] imageRes = new int[]{R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to run before setContentView, and the framework throws if a
        // feature is requested after content is set, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        point1IV = (ImageView) findViewById(R.id.guide_indicator_1);
        point2IV = (ImageView) findViewById(R.id.guide_indicator_2);
        point3IV = (ImageView) findViewById(R.id.guide_indicator_3);
        startIV = (ImageView) findViewById(R.id.guidance_start);
        startIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录界面
                startActivity(new Intent(GuideActivity.this, LoginStyleActivity.class));
                // Only this button path records false; leaving the screen with Back does not reach
                // this line.
                SharePreferceUtil.setShowGuideUI(GuideActivity.this, false);
                finish();
            }
        });

        guidanceVP = (ViewPager) findViewById(R.id.guidancePic);
        List<ImageView> list = new ArrayList<>();
        for (int i = 0; i < imageRes.length; ++i) {
            ImageView image = new ImageView(this);
            image.setImageResource(imageRes[i]);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            list.add(image);
        }
        guidanceVP.setAdapter(new RunningViewPagerAdapter(list));
        guidanceVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 gives (2 + 1) % 3 == 0, so the button shows on
                // the last page and hides on pages 0 and 1. ViewPager does not call onPageSelected
                // for the page shown first, so the starting state of the button and dots comes
                // from the layout.
                if ((position + 1) % 3 == 0) {
                    startIV.setVisibility(View.VISIBLE);
                } else {
                    startIV.setVisibility(View.GONE);
                }
                // The caption under the button copies the button's visibility, so both appear and
                // disappear together.
                findViewById(R.id.guidance_start_word).setVisibility(startIV.getVisibility());
                switch (position) {
                    case 0:
                        point1IV.setImageResource(R.mipmap.point_selected);
                        point2IV.setImageResource(R.mipmap.point_unselected);
                        point3IV.setImageResource(R.mipmap.point_unselected);
                        break;
                    case 1:
                        point1IV.setImageResource(R.mipmap.point_unselected);
                        point2IV.setImageResource(R.mipmap.point_selected);
                        point3IV.setImageResource(R.mipmap.point_unselected);
                        break;
                    case 2:
                        point1IV.setImageResource(R.mipmap.point_unselected);
                        point2IV.setImageResource(R.mipmap.point_unselected);
                        point3IV.setImageResource(R.mipmap.point_selected);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }
    /**
     * Serves prebuilt ImageViews instead of inflating new ones. The view itself is returned as the
     * page key, and isViewFromObject matches it by identity.
     */
    class RunningViewPagerAdapter extends PagerAdapter {

        private List<ImageView> contentIVList;

        public RunningViewPagerAdapter(List<ImageView> contentIVList) {
            this.contentIVList = contentIVList;
        }

        @Override
        public int getCount() {
            return contentIVList != null ? contentIVList.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Modulo folds any position into the list range: position 4 with three images gives
            // index 1. The check below shifts a negative remainder up, so -1 becomes 2.
            int mPosition = position % contentIVList.size();//把位置映射到列表范围内
            if (mPosition < 0) {
                mPosition += contentIVList.size();
            }
            ImageView iv = contentIVList.get(mPosition);
            ViewParent vp = iv.getParent();
            // A View can have only one parent, and addView throws if it already has one, so a
            // reused ImageView is detached from any earlier container first.
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(iv);//先从原父布局移除再添加
            }
            container.addView(iv);

            return iv;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every page has changed, so after
            // notifyDataSetChanged it destroys and re-instantiates all pages.
            return POSITION_NONE;//更新数据
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
