/*
 * Builds and drives the home screen: a cached root view holds a top image banner, an events
 * banner, two horizontal article lists loaded page by page, and a two-tab pager of child
 * fragments. Pull-to-refresh is the central trigger: it reloads both banners, resets both lists to
 * page one and asks every tab fragment to refresh, and initView fires it once at startup. In
 * parallel the current park is located through the app's location call and a nearest-parks
 * request, whose result is written into GlobalVariable and can be switched from a drop-down. Click
 * handling for every tappable view funnels into one onClick switch.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.WistomApp;
import com.norlevex.wistomapp.adapter.MainHealthyAdapter;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.entity.MainBannerWrapper;
import com.norlevex.wistomapp.entity.NearParksWrapper;
import com.norlevex.wistomapp.entity.NewGameWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.CitySelectActivity;
import com.norlevex.wistomapp.ui.FoundDetailActivity;
import com.norlevex.wistomapp.ui.HRRecordActivity;
import com.norlevex.wistomapp.ui.HealthyStrategyActivity;
import com.norlevex.wistomapp.ui.MainActivity;
import com.norlevex.wistomapp.ui.SeacherActivity;
import com.norlevex.wistomapp.ui.WebInfoActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.RectShapeView;
import com.norlevex.wistomapp.widget.SelectPopWindow;
import com.norlevex.wistomapp.widget.indicator.ColorBar;
import com.norlevex.wistomapp.widget.indicator.Indicator;
import com.norlevex.wistomapp.widget.indicator.IndicatorViewPager;
import com.norlevex.wistomapp.widget.indicator.OnTransitionTextListener;
import com.norlevex.wistomapp.widget.scanner.ui.CaptureActivity;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 首页
 */
public class FragmentMain extends Fragment implements View.OnClickListener {

    private Context mcontext;

    private View rootView;

    private MZBannerView mzBannerView;
    private MZBannerView gameBannerView;

    /**
     * Current top banner pages; onPageClick indexes into it, and onPause/onResume only pause or
     * start the banner when it holds more than one entry.
     */
    private List<MainBannerWrapper.MainBannerEntity> mainBannerEntities;

    private TextView cityNameTV;
    private ImageView arrowDownIV;
    private LinearLayout arrowDownLL;

    /**
     * Park list shared by reference with selectPopWindow, so later responses refill this same list
     * rather than replacing it.
     */
    private List<NearParksWrapper.NearParkEntity> parkDatas;
    private SelectPopWindow selectPopWindow;

    private List<NewGameWrapper.NewGameEntity> gameBannerEntities;
    private LinearLayout gameBodyLL;

    /**
     * After the first successful page this is the very list handed to videoAdapter, so later pages
     * are added to it in place and only notifyDataSetChanged is needed.
     */
    private List<InfoPageWrapper.InfoPageEntity> videoEntities;
    private MainHealthyAdapter videoAdapter;
    private RecyclerView videoRV;
    /**
     * Next page number to request; it is incremented only after a successful response.
     */
    private int videoPageNo = 1;
    /**
     * Copy of videoPageNo taken before a request so a failed request can restore it.
     */
    private int videoTempPageNo = 1;
    /**
     * Doubles as an in-flight guard and an end marker: cleared before a scroll-triggered request,
     * then set from the response's isLastPage or put back to true when that request fails.
     */
    private boolean videoCanLoadMore = true;

    /**
     * Same paging scheme as the video list, driven by getHealthyInfoPage.
     */
    private List<InfoPageWrapper.InfoPageEntity> healthyEntities;
    private MainHealthyAdapter healthyAdapter;
    private RecyclerView healthyRV;
    private int healthyPageNo = 1;
    private int healthyTempPageNo = 1;
    private boolean healthyCanLoadMore = true;

    private SmartRefreshLayout toRefreshLayout;

    /**
     * Pages of the tab pager; MyAdapter serves them by position, so this list must hold one
     * fragment per entry of tabNames.
     */
    private List<Fragment> contentFragments;
    private ViewPager pager;
    private IndicatorViewPager indicatorViewPager;
    private String[] tabNames = {"政务", "体育"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused on later onCreateView calls,
        // which keeps loaded data and listeners across view recreation.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_main, null);
            initView();
        }else {
            // A reused view may still be attached to its previous container, and Android throws if
            // a view with a parent is added again, so it is detached first.
            ViewParent parent = rootView.getParent();
            if (parent != null){
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Must run only once per rootView, because it registers listeners and ends by starting a
     * refresh and a park lookup that write into the views found here.
     */
    private void initView(){
        mcontext = getActivity();

        cityNameTV = rootView.findViewById(R.id.main_city);
        arrowDownIV = rootView.findViewById(R.id.main_park_arrow);
        arrowDownLL = rootView.findViewById(R.id.main_park_arrow_lable);
        cityNameTV.setOnClickListener(this);

        rootView.findViewById(R.id.main_seacher).setOnClickListener(this);
        rootView.findViewById(R.id.main_scanner).setOnClickListener(this);
        rootView.findViewById(R.id.main_measure_hr).setOnClickListener(this);
        rootView.findViewById(R.id.main_help).setOnClickListener(this);
        rootView.findViewById(R.id.main_more).setOnClickListener(this);     // 更多
        rootView.findViewById(R.id.main_way).setOnClickListener(this);
        rootView.findViewById(R.id.main_equipment).setOnClickListener(this);
        rootView.findViewById(R.id.main_check_body).setOnClickListener(this);
        rootView.findViewById(R.id.main_healthy_page1).setOnClickListener(this);
        rootView.findViewById(R.id.main_healthy_page2).setOnClickListener(this);

        gameBodyLL = rootView.findViewById(R.id.main_banner_game_body);

        // Both tabs use the same fragment class, told apart by the argument 1 or 2; the
        // pull-to-refresh handler casts each entry back to FragmentFoundContent1.
        contentFragments = new ArrayList<>();
        contentFragments.add(FragmentFoundContent1.newInstance(1));
        contentFragments.add(FragmentFoundContent1.newInstance(2));
        pager = rootView.findViewById(R.id.content_vp);
        // A limit of 2 keeps both tab fragments alive while the other one is shown.
        pager.setOffscreenPageLimit(2);
        Indicator indicator = rootView.findViewById(R.id.guide_indicator);
        Resources resources = getActivity().getResources();
        ColorBar colorBar;
        //设置指示器触摸效果
        int selectColor = resources.getColor(R.color.color_333333);
        int unSelectColor =  resources.getColor(R.color.color_999999);
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));
        pager.setOffscreenPageLimit(2);
        // Blue underline bar, 5 pixels thick, for the selected tab, with its width set from 45 dp.
        colorBar = new ColorBar(getActivity(), Color.parseColor("#FF5581FF"), 5);
        colorBar.setWidth(DisplayUtil.dip2px(getActivity(),45));
        indicator.setScrollBar(colorBar);
        indicatorViewPager = new IndicatorViewPager(indicator, pager);
        indicatorViewPager.setClickIndicatorAnim(true);
        // Child fragment manager is used because the tab fragments live inside this fragment.
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));


        mzBannerView = rootView.findViewById(R.id.main_banner);
        // 翻页的时间****************
        mzBannerView.setDuration(1500);
        // 轮播切换时间****************
        mzBannerView.setDelayedTime(5000);
        FrameLayout frameLayout = rootView.findViewById(R.id.main_banner_fl);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        // The banner is made half as tall as the screen is wide, e.g. 1080 px wide gives a 540 px
        // tall banner.
        params.height = GlobalVariable.screenWidthPx/2;
        frameLayout.setLayoutParams(params);

        gameBannerView = rootView.findViewById(R.id.main_banner_game);
        // 赛事翻页的时间****************
        gameBannerView.setDuration(1500);
        // 赛事轮播切换时间****************
        gameBannerView.setDelayedTime(12000);
        // 隐藏指示器
        gameBannerView.setIndicatorVisible(false);
        FrameLayout gameFrameLayout = rootView.findViewById(R.id.main_banner_game_fl);
        LinearLayout.LayoutParams gameParams = (LinearLayout.LayoutParams) gameFrameLayout.getLayoutParams();
        // Same half-width height for the events banner, e.g. 1080 × 0.5f = 540 px.
        gameParams.height = (int)(GlobalVariable.screenWidthPx * 0.5f);
        gameFrameLayout.setLayoutParams(gameParams);


        healthyRV = rootView.findViewById(R.id.fragment_main_healthy);
        videoRV = rootView.findViewById(R.id.fragment_main_video);

        // 设置数据显示
        healthyRV.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));
        videoRV.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));

        // 滑动到末尾时加载下一页
        healthyRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast holds because both lists are given a LinearLayoutManager just above.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null) {
                    return;
                }
                // This is the index of the last item, e.g. 10 items give 9, so the test below
                // fires only when the final item is on screen.
                final int itemCount = recyclerView.getAdapter().getItemCount() - 1;
                int lastPosition = manager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                // Loading starts only once scrolling has stopped, so a single fling ends in a
                // single request even if the end is reached several times on the way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == itemCount && childCount > 0) {
                    if (healthyCanLoadMore) {
                        // Saving the page number lets getHealthyInfoPage's failure branches put it
                        // back; clearing the flag blocks further requests until the response
                        // arrives.
                        healthyTempPageNo = healthyPageNo;
                        healthyCanLoadMore = false;
                        getHealthyInfoPage(false);
                    }
                }
            }
        });
        // Mirrors the healthy list's end-of-list paging for the video list.
        videoRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null) {
                    return;
                }
                final int itemCount = recyclerView.getAdapter().getItemCount() - 1;
                int lastPosition = manager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == itemCount && childCount > 0) {
                    if (videoCanLoadMore) {
                        videoTempPageNo = videoPageNo;
                        videoCanLoadMore = false;
                        getVideoInfoPage(false);
                    }
                }
            }
        });

        toRefreshLayout = rootView.findViewById(R.id.main_refresh);
        // 开启下拉刷新
        toRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getBannerData();

                // A refresh restarts at page one but keeps the old page number in the temp field,
                // so a failed refresh restores the list's paging position, e.g. page 4 becomes 1
                // for the request and reverts to 4 on error.
                healthyTempPageNo = healthyPageNo;
                healthyPageNo = 1;
                // Passing true means a failed refresh leaves the load-more flag as it was instead
                // of re-enabling it.
                getHealthyInfoPage(true);

                videoTempPageNo = videoPageNo;
                videoPageNo = 1;
                getVideoInfoPage(true);
                // Of the requests started here, only getBannerData calls finishRefresh, so its
                // reply decides when the refresh indicator stops.
                getBannerGame();

                // Each tab fragment reloads its own content alongside the rest of the page.
                for (int index = 0; index<contentFragments.size(); index++){
                    ((FragmentFoundContent1)contentFragments.get(index)).refreshData();
                }
            }
        });
        // 禁用上拉加载功能
        toRefreshLayout.setEnableLoadmore(false);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.fragment_main_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // A vertical offset of 0 means the app bar is fully expanded; refresh is turned
                // off otherwise so a downward scroll while collapsed expands the bar instead of
                // starting a refresh.
                if (verticalOffset >= 0){
                    toRefreshLayout.setEnableRefresh(true);
                }else {
                    toRefreshLayout.setEnableRefresh(false);
                }
            }
        });

        mzBannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // 点击本地事件
                MainBannerWrapper.MainBannerEntity bannerEntity = mainBannerEntities.get(i);
                // The banner item is copied into an InfoPageEntity because the detail screen reads
                // that type from the content extra; only title, logo, infoId and infoType are
                // carried over.
                InfoPageWrapper.InfoPageEntity pageEntity = new InfoPageWrapper.InfoPageEntity();
                pageEntity.setTitle(bannerEntity.getTitle());
                pageEntity.setLogo(bannerEntity.getLogo());
                pageEntity.setInfoId(bannerEntity.getInfoId());
                pageEntity.setInfoType(bannerEntity.getInfoType());
                startActivity(new Intent(mcontext, FoundDetailActivity.class)
                        .putExtra("content", pageEntity));
            }
        });

        gameBannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // 点击赛事
                NewGameWrapper.NewGameEntity bannerEntity = gameBannerEntities.get(i);
                InfoPageWrapper.InfoPageEntity pageEntity = new InfoPageWrapper.InfoPageEntity();
                pageEntity.setTitle(bannerEntity.getTitle());
                pageEntity.setLogo(bannerEntity.getLogo());
                pageEntity.setInfoId(bannerEntity.getInfoId());
                pageEntity.setInfoType(bannerEntity.getInfoType());
                startActivity(new Intent(mcontext, FoundDetailActivity.class)
                        .putExtra("content", pageEntity));
            }
        });
        // Starts the first load of banners, lists and tabs through the refresh listener registered
        // above.
        toRefreshLayout.autoRefresh();

        // Shows the stored park name first; requestLocalParks overwrites it at once with a
        // placeholder until the nearest-parks reply arrives.
        cityNameTV.setText(GlobalVariable.PARKNAME);
        requestLocalParks();
    }

    // 请求附近可用的公园
    private void requestLocalParks(){
        // Placeholder text shown until getNearParks answers, which replaces it on every outcome.
        cityNameTV.setText("定位中...");
        // Asks the application object to update the location before the nearest-parks request
        // below is sent.
        WistomApp.getInstance().getLocaltion();
        // The Handler is bound to the calling thread's looper, so getNearParks runs 100 ms later
        // on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNearParks();
            }
        }, 100);
    }

    // 获取最近的公园
    public void getNearParks(){
        HttpRequestManager.getNearestParks(new OkHttpClientManager.RequestResultCallback<NearParksWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the label falls back to whatever park name is already stored.
                cityNameTV.setText(GlobalVariable.PARKNAME);
            }

            @Override
            public void onResponse(NearParksWrapper data) {
                // A successful reply must carry at least one park; otherwise the stored park name
                // is shown again.
                if (data.getErrCode() == 0 && data.getObj() != null && data.getObj().size() > 0){
                    if (data.getObj().size() > 1){
                        // The popup is built only once, with parkDatas as its list, and its width
                        // is taken from the arrow area's measured size so the drop-down lines up
                        // with it.
                        if (selectPopWindow == null){
                            parkDatas = data.getObj();
                            selectPopWindow = new SelectPopWindow(mcontext, arrowDownLL.getMeasuredWidth(),
                                    parkDatas, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Choosing a park makes it current in GlobalVariable and
                                    // reloads the whole page for it through autoRefresh.
                                    selectPopWindow.dismiss();
                                    NearParksWrapper.NearParkEntity parksEntity = parkDatas.get(i);
                                    GlobalVariable.PARKID = parksEntity.getParkId();
                                    GlobalVariable.PARKNAME = parksEntity.getParkName();
                                    cityNameTV.setText(parksEntity.getParkName());
                                    toRefreshLayout.autoRefresh();
                                }
                            });
                        }else {
                            // Later replies refill the list the popup already holds instead of
                            // swapping the reference, then tell the popup to redraw.
                            parkDatas.clear();
                            parkDatas.addAll(data.getObj());
                            selectPopWindow.notifyDataSetChanged();
                        }

                        // 更新当前公园id
                        NearParksWrapper.NearParkEntity parksEntity = data.getObj().get(0);
                        GlobalVariable.PARKID = parksEntity.getParkId();
                        GlobalVariable.PARKNAME = parksEntity.getParkName();
                        cityNameTV.setText(parksEntity.getParkName());

                        // The arrow area becomes clickable only after a reply; onClick shows the
                        // drop-down, or re-runs the park lookup when there is no popup or fewer
                        // than two stored parks.
                        arrowDownLL.setOnClickListener(FragmentMain.this);
                        arrowDownIV.setVisibility(View.VISIBLE);
                    }else {
                        NearParksWrapper.NearParkEntity parksEntity = data.getObj().get(0);
                        GlobalVariable.PARKID = parksEntity.getParkId();
                        GlobalVariable.PARKNAME = parksEntity.getParkName();
                        cityNameTV.setText(parksEntity.getParkName());

                        arrowDownLL.setOnClickListener(FragmentMain.this);
                        // With a single park the arrow is hidden, but the area still responds to
                        // taps as described above.
                        arrowDownIV.setVisibility(View.INVISIBLE);
                    }
                }else {
                    cityNameTV.setText(GlobalVariable.PARKNAME);
                }
            }
        });
    }

    /**
     * Refreshes the park label from the globally stored name; other screens can call it after
     * changing that name.
     */
    public void setParkName(){
        cityNameTV.setText(GlobalVariable.PARKNAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and starting follow the same more-than-one-page rule as the loaders, which only
        // start auto-scrolling for several pages.
        if (mainBannerEntities != null && mainBannerEntities.size() > 1){
            mzBannerView.pause();
        }
        if (gameBannerEntities != null && gameBannerEntities.size() > 1){
            gameBannerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainBannerEntities != null && mainBannerEntities.size() > 1){
            mzBannerView.start();
        }
        if (gameBannerEntities != null && gameBannerEntities.size() > 1){
            gameBannerView.start();
        }
    }

    private void getBannerData(){
        HttpRequestManager.getBannerData(getActivity(), new OkHttpClientManager.RequestResultCallback<MainBannerWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                // The refresh and load-more indicators are stopped on failure too, so the
                // pull-to-refresh spinner never stays on after an error.
                toRefreshLayout.finishRefresh();
                toRefreshLayout.finishLoadmore();
            }

            @Override
            public void onResponse(MainBannerWrapper data) {
                toRefreshLayout.finishRefresh();
                toRefreshLayout.finishLoadmore();
                // An error code or an empty list leaves the banner showing its previous pages.
                if (data.getErrCode() == 0 && data.getObj().size() > 0){

                    // The old list is emptied before the reference is replaced with the new reply.
                    if (mainBannerEntities != null){
                        mainBannerEntities.clear();
                    }
                    mainBannerEntities = data.getObj();
                    mzBannerView.setPages(mainBannerEntities, new MZHolderCreator<BannerViewHolder>() {
                        @Override
                        public BannerViewHolder createViewHolder() {
                            return new BannerViewHolder();
                        }
                    });

                    // A single page is shown without auto-scrolling.
                    if (mainBannerEntities.size() > 1){
                        mzBannerView.start();
                    }
                }
            }
        });
    }

    // 经纬度换城市名称
    private void latlngToCity(){
        // Sends the stored latitude and longitude and, on success, shows the returned object as
        // the label with two leading spaces; failures are ignored.
        HttpRequestManager.getCityAndLocal(mcontext, GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE,
                "", new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseEntity data) {
                if (data.getErrCode() == 0){
                    cityNameTV.setText("  " + data.getObj());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.main_seacher:
                // 搜索
                startActivity(new Intent(getActivity(), SeacherActivity.class));
                break;
            case R.id.main_scanner:
                // 导航至扫描页面
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
            case R.id.main_measure_hr:
                // 跳转到测量历史记录页面
                startActivity(new Intent(getActivity(), HRRecordActivity.class));
                break;
            case R.id.main_help:
                // 一键求助--120求助
                new AlertButtonDialog(getActivity()).builder()
                        .setTitle("提示")
                        .setMsg("上报当前位置并拨打呼救电话？")
                        .setPositiveButton("拨打", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 没有拨号权限时先申请
                                if (Build.VERSION.SDK_INT >= 23){
                                    if (ContextCompat.checkSelfPermission(mcontext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
                                        return;
                                    }
                                }
                                // The location upload's result is ignored and the call starts
                                // straight after sending it, without waiting for the reply.
                                HttpRequestManager.uploadCurrLocation(getActivity(), new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                                    @Override
                                    public void onError(Request request, Exception e) {

                                    }

                                    @Override
                                    public void onResponse(BaseEntity data) {

                                    }
                                });
                                // ACTION_CALL places the call to 120 directly instead of opening
                                // the dialer, which is why CALL_PHONE is needed.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:120"));
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
                break;
            case R.id.main_more:
                // Every tap on this entry only shows a notice; the single button just closes the
                // dialog.
                new AlertButtonDialog(mcontext).builder()
                        .setMsg("抱歉，该地区暂未开放更多功能")
                        .setSingleButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        })
                        .show();
                break;
            case R.id.main_way:
                // 经典步道
                ((MainActivity)getActivity()).skipToSports(1);
                break;
            case R.id.main_equipment:
                // 跳转到智能健身
                ((MainActivity)getActivity()).skipToSports(2);
                break;
            // These three ids are handled here, but initView registers no click listener for them.
            case R.id.main_zwxx_more:
                // 政务更多
                ((MainActivity)getActivity()).skipToFound();
                break;
            case R.id.main_tyxx_more:
                // 体育更多
                ((MainActivity)getActivity()).skipToFound();
                break;
            case R.id.main_last_sns_more:
                // 社区更多
                ((MainActivity)getActivity()).skipToShequ();
                break;
            case R.id.main_city:
                // 切换公园
                startActivityForResult(new Intent(getActivity(), CitySelectActivity.class), 3);
                break;
            case R.id.main_park_arrow_lable:
                // The drop-down is shown only when the popup exists and holds at least two parks;
                // otherwise the park lookup runs again.
                if (selectPopWindow == null || parkDatas == null || parkDatas.size() <= 1){
                    requestLocalParks();
                }else {
                    selectPopWindow.showAsDropDown(arrowDownLL);
                }
                break;
            case R.id.main_check_body:
                // 体检网页
                startActivity(new Intent(getActivity(), WebInfoActivity.class)
                        .putExtra("loadUrl", "http://app.example/wap/physicalTestIndex.html"));
                break;
            case R.id.main_healthy_page1:
                startActivity(new Intent(getActivity(), HealthyStrategyActivity.class)
                        .putExtra("page", 1));
                break;
            case R.id.main_healthy_page2:
                startActivity(new Intent(getActivity(), HealthyStrategyActivity.class)
                        .putExtra("page", 2));
                break;
            default:
                break;
        }
    }

    private void getBannerGame(){
        // Requests new events with the argument 3; the event section is hidden on failure, error
        // code or an empty list, and shown again when pages arrive.
        HttpRequestManager.getNewGames(mcontext, 3, new OkHttpClientManager.RequestResultCallback<NewGameWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                gameBodyLL.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(NewGameWrapper data) {
                if (data.getErrCode() == 0 && data.getObj().size() > 0){
                    gameBodyLL.setVisibility(View.VISIBLE);
                    // As with the top banner, the previous list is emptied before being replaced
                    // by the reply's list.
                    if (gameBannerEntities != null){
                        gameBannerEntities.clear();
                    }
                    gameBannerEntities = data.getObj();
                    gameBannerView.setPages(gameBannerEntities, new MZHolderCreator<BannerGameViewHolder>() {
                        @Override
                        public BannerGameViewHolder createViewHolder() {
                            return new BannerGameViewHolder();
                        }
                    });

                    // Auto-scrolling starts only when there is more than one event page.
                    if (gameBannerEntities.size() > 1){
                        gameBannerView.start();
                    }

                }else {
                    gameBodyLL.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds each top banner page from item_main_banner and loads the entity's logo into its image
     * view.
     */
    private static class BannerViewHolder implements MZViewHolder<MainBannerWrapper.MainBannerEntity> {
        // 封面图
        private RectShapeView mImageView;

        @Override
        public View createView(Context context) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_banner, null);
            mImageView = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, MainBannerWrapper.MainBannerEntity data) {
            // 数据绑定
            Glide.with(context).load(data.getLogo()).into(mImageView);
        }
    }

    /**
     * Builds each event banner page with its cover image, title and sign-up deadline.
     */
    private static class BannerGameViewHolder implements MZViewHolder<NewGameWrapper.NewGameEntity> {
        // 封面图
        private RectShapeView mImageView;
        private TextView titleTV;
        private TextView endTimeTV;

        @Override
        public View createView(Context context) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.item_game_banner, null);
            mImageView = view.findViewById(R.id.banner_image);
            titleTV = view.findViewById(R.id.banner_title);
            endTimeTV = view.findViewById(R.id.banner_endtime);
            return view;
        }

        @Override
        public void onBind(Context context, int position, NewGameWrapper.NewGameEntity data) {
            // 数据绑定
            Glide.with(context).load(data.getLogo()).into(mImageView);
            titleTV.setText(data.getTitle());
            // An end time of 0 is shown as a pending deadline; any other value is formatted as a
            // date by DisplayUtil.timeFormterYMD.
            if (data.getEndTime() == 0){
                endTimeTV.setText("报名截止: 待定");
            }else {
                endTimeTV.setText("报名截止: " + DisplayUtil.timeFormterYMD(data.getEndTime()));
            }
        }
    }

    /**
     * Loads page videoPageNo of the list with type argument 6; initList is true for a refresh and
     * false for a scroll-triggered load.
     */
    private void getVideoInfoPage(final boolean initList){
        HttpRequestManager.getInfoPage(mcontext, 6, "", videoPageNo, new OkHttpClientManager.RequestResultCallback<InfoPageWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                videoPageNo = videoTempPageNo;
                // Only a scroll-triggered load re-enables paging on failure, so the user can
                // scroll to the end again to retry.
                if (!initList) videoCanLoadMore = true;
            }

            @Override
            public void onResponse(InfoPageWrapper data) {
                if (data != null && data.getErrCode() == 0){
                    // The last-page flag from the reply decides whether reaching the end of the
                    // list asks for more.
                    videoCanLoadMore = !data.getObj().isLastPage();
                    List<InfoPageWrapper.InfoPageEntity> loadEntititis = data.getObj().getList();
                    // The first reply creates the adapter around the reply's own list;
                    // videoEntities keeps that same reference so later pages mutate it in place.
                    if (videoAdapter == null){
                        videoEntities = loadEntititis;
                        videoAdapter = new MainHealthyAdapter(mcontext, videoEntities);
                        videoRV.setAdapter(videoAdapter);
                    }else {
                        // Page 1 after a refresh replaces the list contents instead of appending
                        // them.
                        if (videoPageNo == 1){
                            videoEntities.clear();
                        }
                        videoEntities.addAll(loadEntititis);
                        videoAdapter.notifyDataSetChanged();
                    }

                    // Advancing the counter only after success makes it the next page to ask for,
                    // e.g. 2 after a refresh.
                    videoPageNo ++ ;
                }else {
                    // A reply with an error code is treated like a network failure: the page
                    // number is rolled back to the saved value.
                    videoPageNo = videoTempPageNo;
                    if (!initList) videoCanLoadMore = true;
                }
            }
        });
    }

    /**
     * Same paging flow as getVideoInfoPage, using type argument 7 and the healthy fields.
     */
    private void getHealthyInfoPage(final boolean initList){
        HttpRequestManager.getInfoPage(mcontext, 7, "", healthyPageNo, new OkHttpClientManager.RequestResultCallback<InfoPageWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                // Rolls back the page number saved before the request, e.g. a failed refresh turns
                // 1 back into the previous 4.
                healthyPageNo = healthyTempPageNo;
                if (!initList) healthyCanLoadMore = true;
            }

            @Override
            public void onResponse(InfoPageWrapper data) {
                if (data != null && data.getErrCode() == 0){
                    // Reaching the end of the list asks for more only while the server says this
                    // was not the last page.
                    healthyCanLoadMore = !data.getObj().isLastPage();
                    List<InfoPageWrapper.InfoPageEntity> loadEntititis = data.getObj().getList();
                    // The first reply builds the adapter around its own list, so later pages are
                    // added to that same list.
                    if (healthyAdapter == null){
                        healthyEntities = loadEntititis;
                        healthyAdapter = new MainHealthyAdapter(mcontext, healthyEntities);
                        healthyRV.setAdapter(healthyAdapter);
                    }else {
                        // Page 1 empties the list before adding, so a refresh replaces the items
                        // instead of duplicating them.
                        if (healthyPageNo == 1){
                            healthyEntities.clear();
                        }
                        healthyEntities.addAll(loadEntititis);
                        healthyAdapter.notifyDataSetChanged();
                    }

                    // Advances to the next page number only after a successful reply.
                    healthyPageNo ++ ;
                }else {
                    // An error code in the reply rolls back paging just like a network failure.
                    healthyPageNo = healthyTempPageNo;
                    if (!initList) healthyCanLoadMore = true;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the city-select result: request code 3 from the main_city tap, result code
        // 3 and a non-null intent.
        if (requestCode == 3 && resultCode == 3 && data != null){
            Bundle bundle = data.getExtras();
            String actCity = bundle.getString("cityName");
            // The chosen city name is shown with two leading spaces, and the page then reloads
            // through autoRefresh.
            cityNameTV.setText("  " + actCity);
            toRefreshLayout.autoRefresh();
        }
    }

    /**
     * Feeds the tab pager: tab labels come from tabNames and pages from contentFragments at the
     * same index.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private LayoutInflater inflater;

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Two tabs; contentFragments must have at least this many entries or
            // getFragmentForPage fails.
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TextView textView = (TextView) convertView;
            // A recycled tab view is reused and only its text is changed; a new one is inflated
            // only when none is passed in.
            if (convertView == null)
            {
                textView = (TextView) inflater.inflate(R.layout.layout_main_tab, container, false);
            }
            textView.setText(tabNames[position]);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns the fragments created in initView, which keeps the same instances the
            // refresh handler calls refreshData on.
            return contentFragments.get(position);
        }
    }
}
