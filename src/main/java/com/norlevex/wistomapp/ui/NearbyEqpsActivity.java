/*
 * Shows a pull-to-refresh list of nearby equipment loaded through HttpRequestManager.searchByGps.
 * onCreate wires the views and refresh listeners, then triggers the first refresh. Both listeners
 * call getInfoList, whose callback closes the matching spinner, fills or replaces the list and
 * toggles the empty placeholder. pageNo and tempPageNo are shared between the listeners and the
 * callback: a listener saves the current page in tempPageNo before each request. On success the
 * callback advances pageNo; on failure it restores pageNo from tempPageNo.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.NearbyEqpsAdapter;
import com.norlevex.wistomapp.entity.NearbyEqpsWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.refresh.RefreshListenerAdapter;
import com.norlevex.wistomapp.widget.refresh.ToRefreshLayout;
import com.norlevex.wistomapp.widget.refresh.footer.LoadingView;
import com.norlevex.wistomapp.widget.refresh.header.progresslayout.ProgressLayout;

import java.util.List;

import okhttp3.Request;

/**
 *  附近设备
 */
public class NearbyEqpsActivity extends BaseFragmentActivity {

    private ToRefreshLayout toRefreshLayout;
    private RecyclerView contentRV;
    private ImageView noDataIV;

    private NearbyEqpsAdapter listAdapter;
    /**
     * Next page to load. It starts at 1, a refresh resets it to 1, and each successful response
     * moves it up by one.
     */
    private int pageNo = 1;
    /**
     * Page value saved just before a request, so a failed request can put pageNo back.
     */
    private int tempPageNo = 1;
    /**
     * Same list object the adapter was built with, so clearing or appending here changes what the
     * adapter shows after notifyDataSetChanged.
     */
    private List<NearbyEqpsWrapper.NearbyEqpsEntity> infoEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_eqps);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);
        noDataIV = (ImageView) findViewById(R.id.content_nodata);

        contentRV.setLayoutManager(new LinearLayoutManager(this));
        // Gives every row a half-dp light grey bottom divider; dip2px converts the dp value into
        // pixels for the current screen density.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(NearbyEqpsActivity.this, .5f);
                return decoration;
            }
        });


        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(ToRefreshLayout toRefreshLayout) {
                // A refresh restarts at page 1 but keeps the old page so onError or a failed
                // response can restore it. Example: at pageNo 3, a failed refresh sets pageNo back
                // to 3.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }
            @Override
            public void onLoadMore(ToRefreshLayout toRefreshLayout) {
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });

        // Tapping the empty placeholder hides it and starts a new refresh, which runs through
        // onRefresh.
        noDataIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataIV.setVisibility(View.GONE);
                toRefreshLayout.startRefresh();
            }
        });
        // Only pull-to-refresh is offered here, and startRefresh runs the first load as soon as
        // the screen opens.
        toRefreshLayout.setEnableLoadmore(false);
        toRefreshLayout.startRefresh();
    }

    /**
     * isRefresh picks which spinner to close: finishRefreshing for a refresh, finishLoadmore for a
     * load-more. This keeps the layout from being left spinning.
     */
    private void getInfoList(final boolean isRefresh) {
        HttpRequestManager.searchByGps(new OkHttpClientManager.RequestResultCallback<NearbyEqpsWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                if(isRefresh){
                    toRefreshLayout.finishRefreshing();
                    // The placeholder shows when no list exists yet or an earlier load left it
                    // empty.
                    if(listAdapter == null || listAdapter.getItemCount() == 0){
                        noDataIV.setVisibility(View.VISIBLE);
                    }else{
                        noDataIV.setVisibility(View.GONE);
                    }
                }else{
                    toRefreshLayout.finishLoadmore();
                }
                // Undoes the page change the listener made, so the next attempt reuses the earlier
                // page.
                pageNo = tempPageNo;
            }
            @Override
            public void onResponse(NearbyEqpsWrapper response) {
                if(isRefresh){
                    toRefreshLayout.finishRefreshing();
                }else{
                    toRefreshLayout.finishLoadmore();
                }

                // Only code 0 counts as success. A null response or any other code restores the
                // page as an error does, but leaves the list and the placeholder unchanged.
                if(response!=null && response.getCode()==0){
                    List<NearbyEqpsWrapper.NearbyEqpsEntity> itmes =response.getObj();
                    // The first successful load adopts the returned list as the backing list.
                    // Later loads copy items into that list instead of replacing it, because the
                    // adapter keeps the first list.
                    if(listAdapter == null){
                        infoEntities = itmes;
                        listAdapter = new NearbyEqpsAdapter(NearbyEqpsActivity.this, infoEntities);
                        contentRV.setAdapter(listAdapter);
                    }else {
                        // pageNo is still 1 here only for a refresh, so a refresh replaces the
                        // rows while a load-more appends them.
                        if(pageNo == 1){
                            infoEntities.clear();
                        }
                        infoEntities.addAll(itmes);
                        listAdapter.notifyDataSetChanged();
                    }
                    if(listAdapter.getItemCount() == 0){
                        noDataIV.setVisibility(View.VISIBLE);
                    }else{
                        noDataIV.setVisibility(View.GONE);
                    }
                    // Example: a refresh with pageNo 1 that succeeds leaves pageNo at 2 for the
                    // next load.
                    pageNo ++;
                }else{
                    pageNo = tempPageNo;
                }
            }
        });
    }
}
