/*
 * Shows the user's points history as a paged, pull-to-refresh list from
 * HttpRequestManager.getPointsRecord. onCreate wires the views and listeners, then starts a
 * refresh. Refresh and load-more both call getInfoList with the current pageNo. Its callback
 * closes the matching spinner, replaces or extends the list, and shows the empty layout when no
 * rows remain. tempPageNo holds the page from before each request so any failure can restore
 * pageNo; each success moves pageNo on by one.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.PointsRecordAdapter;
import com.norlevex.wistomapp.entity.PointsRecordWrapper;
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
 *  积分记录
 */
public class PointsRecordActivity extends BaseFragmentActivity {

    private ToRefreshLayout toRefreshLayout;
    private RecyclerView contentRV;
    /**
     * The empty-state view is a LinearLayout from the activity_sns_message layout. No click
     * handler is set on it, so once it shows, a new load comes only from pull-to-refresh.
     */
    private LinearLayout noDataIV;

    private PointsRecordAdapter listAdapter;
    /**
     * Page sent to getPointsRecord with the next request; starts at 1.
     */
    private int pageNo = 1;
    private int tempPageNo = 1;
    private List<PointsRecordWrapper.PointsRecordEntity> infoEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_message);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);
        noDataIV = (LinearLayout) findViewById(R.id.content_nodata);

        contentRV.setLayoutManager(new LinearLayoutManager(this));
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(PointsRecordActivity.this, .5f);
                return decoration;
            }
        });


        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(ToRefreshLayout toRefreshLayout) {
                // Example: after two successful loads pageNo is 3. A refresh saves 3 and requests
                // page 1; on success pageNo ends at 2, and on failure it goes back to 3.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }
            @Override
            public void onLoadMore(ToRefreshLayout toRefreshLayout) {
                // Load-more requests the current pageNo unchanged and saves it, so a failure
                // leaves pageNo as it was.
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });

        // Runs the first load as soon as the screen opens.
        toRefreshLayout.startRefresh();
    }

    private void getInfoList(final boolean isRefresh) {
        HttpRequestManager.getPointsRecord(this, pageNo,new OkHttpClientManager.RequestResultCallback<PointsRecordWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                if(isRefresh){
                    toRefreshLayout.finishRefreshing();
                    // Before any successful load, listAdapter is null, and this branch then hides
                    // the empty layout.
                    if(listAdapter != null && listAdapter.getItemCount() == 0){
                        noDataIV.setVisibility(View.VISIBLE);
                    }else{
                        noDataIV.setVisibility(View.GONE);
                    }
                }else{
                    toRefreshLayout.finishLoadmore();
                }
                pageNo = tempPageNo;
            }
            @Override
            public void onResponse(PointsRecordWrapper response) {
                if(isRefresh){
                    toRefreshLayout.finishRefreshing();
                }else{
                    toRefreshLayout.finishLoadmore();
                }

                if(response!=null && response.getErrCode()==0){
                    // The rows come from the list inside the page object returned by getObj, not
                    // from getObj directly.
                    List<PointsRecordWrapper.PointsRecordEntity> itmes =response.getObj().getList();
                    // The first successful page's list becomes the adapter's backing list; later
                    // pages clear it or append to that same object.
                    if(listAdapter == null){
                        infoEntities = itmes;
                        listAdapter = new PointsRecordAdapter(PointsRecordActivity.this, infoEntities);
                        contentRV.setAdapter(listAdapter);
                    }else {
                        // pageNo equals 1 here only after a refresh, so a refresh replaces rows
                        // and a load-more appends them.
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
                    // The page advances only after data is applied; a failed response takes the
                    // else branch and restores the saved page.
                    pageNo ++;
                }else{
                    pageNo = tempPageNo;
                }
            }
        });
    }
}
