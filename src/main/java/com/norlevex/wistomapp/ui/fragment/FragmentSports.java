/*
 * Shows the sports tab: a pager of three child pages under a fixed tab indicator, a local weather
 * summary, and buttons that open dialogs or other screens. initView builds the child fragments in
 * the same order as tabNames, and MyAdapter reads both by the same index, so the two must keep the
 * same length. The pager opens on the middle page, and ScaleTransformer shrinks neighbouring pages
 * as they slide away. Weather is fetched again on every onResume and written straight into three
 * text views; a failed or rejected response leaves them unchanged.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.WeatherEnWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.MusicActivity;
import com.norlevex.wistomapp.ui.UserDeviceActivity;
import com.norlevex.wistomapp.ui.WeatherActivity;
import com.norlevex.wistomapp.ui.WebInfoActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.MusicAdviseDialog;
import com.norlevex.wistomapp.widget.SmartRingDialog;
import com.norlevex.wistomapp.widget.indicator.ColorBar;
import com.norlevex.wistomapp.widget.indicator.FixedIndicatorView;
import com.norlevex.wistomapp.widget.indicator.IndicatorViewPager;
import com.norlevex.wistomapp.widget.indicator.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class FragmentSports extends Fragment implements View.OnClickListener{
    /**
     * Inflated once and reused, so the pager and child fragments are built only once per fragment
     * instance.
     */
    private View rootView;
    private Context mContext;
    private List<Fragment> contentFragments;
    private ViewPager pager;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Tab titles; their count drives MyAdapter.getCount, so it must equal the size of
     * contentFragments.
     */
    private String[] tabNames={"想跑就跑","智能步道","智能器材"};
    private FixedIndicatorView indicator;
    private TextView weatherTV;
    private TextView tempTV;
    private TextView qualityTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sports, null);
            initView();
        } else {
            // The cached root must be removed from its previous parent before it can be attached
            // again, because a view may have only one parent.
            ViewParent parentViewGroup = rootView.getParent();
            if (parentViewGroup != null) {
                ((ViewGroup) parentViewGroup).removeView(rootView);
            }
        }

        return rootView;
    }

    private void initView() {
        mContext=getActivity();
        // Order must match tabNames index by index, because the adapter pairs them by position.
        contentFragments=new ArrayList<>();
        contentFragments.add(new FragmentMusicFree());
        contentFragments.add(new FragmentMusicWay());
        contentFragments.add(new FragmentEquipment());

        pager =(ViewPager) rootView.findViewById(R.id.content_vp);
        weatherTV= (TextView) rootView.findViewById(R.id.sports_weather);
        tempTV= (TextView) rootView.findViewById(R.id.sports_temp);
        qualityTV= (TextView) rootView.findViewById(R.id.sports_qulity);
        pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        // Touches that land anywhere on the container are passed to the pager, so swipes outside
        // the pager's own bounds still turn pages.
        rootView.findViewById(R.id.content_vp_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return pager.dispatchTouchEvent(event);
            }
        });
        indicator = (FixedIndicatorView) rootView.findViewById(R.id.guide_indicator);

        pager.setPageTransformer(true,new ScaleTransformer());

        Resources resource=getActivity().getResources();
        int selectColor=resource.getColor(R.color.color_3BC9DD);
        int unSelectColor= (resource.getColor(R.color.color_999999));
        // Selected and unselected tabs differ only in colour, since both sizes are 20.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor,unSelectColor)
                .setSize(20,20));

        // With only three pages, a limit of 3 keeps every child fragment alive while swiping.
        pager.setOffscreenPageLimit(3);
        // The indicator bar uses the selected tab colour and is 60 dp wide.
        ColorBar colorBar=new ColorBar(getActivity(),selectColor,8);
        colorBar.setWidth(DisplayUtil.dip2px(getActivity(),60));
        indicator.setScrollBar(colorBar);
        indicatorViewPager=new IndicatorViewPager(indicator,pager);
        indicatorViewPager.setClickIndicatorAnim(true);
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
            }
        });
        // Opens on index 1, the middle tab, without animation.
        indicatorViewPager.setCurrentItem(1,false);

        weatherTV.setOnClickListener(this);
        tempTV.setOnClickListener(this);

        rootView.findViewById(R.id.music_way_advise).setOnClickListener(this);
        rootView.findViewById(R.id.music_way_ranking).setOnClickListener(this);
        rootView.findViewById(R.id.music_way_music).setOnClickListener(this);
        rootView.findViewById(R.id.sports_qulity_lable).setOnClickListener(this);
        rootView.findViewById(R.id.music_way_walk_video).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Weather is refreshed each time the fragment resumes, not only when it is created.
        getWeather();
    }

    /**
     * Scales each page by its offset from the centre, where position is measured in page widths;
     * any page more than one page away is held at MIN_SCALE.
     */
    private class ScaleTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.8f;

        public void transformPage(View page, float position) {
            if(position < -1){
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            }else if(position <= 1){
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // shrink linearly from 1 at the centre to MIN_SCALE at one page away
                if(position < 0){
                    // Example: position -0.5 gives 1 + 0.2 × -0.5 = 0.9, and position 1 gives 1 -
                    // 0.2 = 0.8, which equals MIN_SCALE, so the scale has no jump at the edges.
                    float scale = 1 + 0.2f * position;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }else{
                    float scale = 1 - 0.2f * position;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            }else{
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            }
        }
    }

    /**
     * indicatorViewPager is created in initView, so this works only after onCreateView has run; it
     * jumps without animation.
     */
    public void setCurrentItem(int positon){
        indicatorViewPager.setCurrentItem(positon,false);
    }
    @Override
    public void onClick(View v) {
        // The weather, temperature and air-quality views all open the same weather screen.
        switch (v.getId()){
            case R.id.music_way_advise:
                new MusicAdviseDialog(getActivity()).builder().show();
                break;
            case R.id.music_way_ranking:
                // The dialog's go-to action opens the user's device screen.
                new SmartRingDialog(mContext).builder().setGotoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mContext, UserDeviceActivity.class));
                    }
                }).show();
                break;
            case R.id.music_way_music:
                startActivity(new Intent(getActivity(), MusicActivity.class));
                break;
            case R.id.music_way_walk_video:
                // The park id from GlobalVariable is appended as a query parameter to the page the
                // web screen loads.
                startActivity(new Intent(mContext, WebInfoActivity.class).putExtra("loadUrl",
                        "http://parkapp.example/wap/runAdvice.html?parkId="+GlobalVariable.PARKID));
                break;
            case R.id.sports_weather:
            case R.id.sports_temp:
            case R.id.sports_qulity_lable:
                startActivity(new Intent(mContext, WeatherActivity.class));
                break;
        }
    }
    /**
     * Weather codes, keyed as strings, mapped to icon resources. Lookups need the string form, for
     * example "3" rather than 3, and codes not listed return null. The double-brace initialiser
     * creates an anonymous HashMap subclass that holds a reference to this fragment.
     */
    private Map<String,Integer> weatherIcons=new HashMap<String,Integer>(){{
        put("0",R.mipmap.weathercn0);
        put("1",R.mipmap.weathercn1);
        put("2",R.mipmap.weathercn2);
        put("3",R.mipmap.weathercn3);
        put("4",R.mipmap.weathercn4);
        put("5",R.mipmap.weathercn5);
        put("6",R.mipmap.weathercn6);
        put("7",R.mipmap.weathercn7);
        put("8",R.mipmap.weathercn8);
        put("9",R.mipmap.weathercn9);
        put("10",R.mipmap.weathercn10);
        put("11",R.mipmap.weathercn11);
        put("12",R.mipmap.weathercn12);
        put("13",R.mipmap.weathercn13);
        put("14",R.mipmap.weathercn14);
        put("15",R.mipmap.weathercn15);
        put("16",R.mipmap.weathercn16);
        put("17",R.mipmap.weathercn17);
        put("18",R.mipmap.weathercn18);
        put("19",R.mipmap.weathercn19);
        put("20",R.mipmap.weathercn20);
        put("21",R.mipmap.weathercn21);
        put("22",R.mipmap.weathercn22);
        put("23",R.mipmap.weathercn23);
        put("24",R.mipmap.weathercn24);
        put("25",R.mipmap.weathercn25);
        put("26",R.mipmap.weathercn26);
        put("27",R.mipmap.weathercn27);
        put("28",R.mipmap.weathercn28);
        put("29",R.mipmap.weathercn29);
        put("30",R.mipmap.weathercn30);
        put("31",R.mipmap.weathercn31);
        put("32",R.mipmap.weathercn32);
        put("49",R.mipmap.weathercn49);
        put("53",R.mipmap.weathercn53);
        put("54",R.mipmap.weathercn54);
        put("55",R.mipmap.weathercn55);
        put("56",R.mipmap.weathercn56);
        put("57",R.mipmap.weathercn57);
        put("58",R.mipmap.weathercn58);
        put("99",R.mipmap.weathercn99);
        put("301",R.mipmap.weathercn301);
        put("302",R.mipmap.weathercn302);
    }};
    /**
     * Errors are ignored. On success, the temperature is formatted by DisplayUtil with 1 as its
     * second argument and given a °C suffix, and the weather and quality strings are shown as
     * returned.
     */
    private void getWeather() {
        HttpRequestManager.getLocalWeather(mContext, new OkHttpClientManager.RequestResultCallback<WeatherEnWrapper>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(WeatherEnWrapper weatherWrapper) {
                if(weatherWrapper==null||weatherWrapper.getErrCode()!=0){
                    return;
                }
                tempTV.setText(DisplayUtil.getDiceNumberString(weatherWrapper.getObj().getTemperature(),1)+"°C");
                weatherTV.setText(weatherWrapper.getObj().getWeather());
                qualityTV.setText(weatherWrapper.getObj().getQuality());
            }
        });
    }
    /**
     * Supplies tab views and page fragments by position, from tabNames and contentFragments.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private LayoutInflater inflater;
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater=LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses the recycled tab view when one is given and inflates a new one only when
            // convertView is null; the layout's root must be a TextView for the cast to succeed.
            TextView textView=( TextView)convertView;
            if(textView==null){
                textView=(TextView)inflater.inflate(R.layout.layout_title_tab,container,false);
            }
            textView.setText(tabNames[position]);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns the same pre-built instance every time; the order in initView decides which
            // page each tab shows.
            return contentFragments.get(position);
        }
    }
}
