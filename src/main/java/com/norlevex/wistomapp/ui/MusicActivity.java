/*
 * Shows a music list in a RecyclerView inside a refresh layout and starts MusicService.
 * Pull-to-refresh and load-more are both turned off. The list is filled by the startRefresh call
 * in onCreate, which uses the same page bookkeeping as a refresh: save pageNo in tempPageNo, then
 * reset it to 1. The request always passes the literal 2, so pageNo only decides whether a good
 * response clears the list (pageNo 1) or appends to it. Unlike the message screen, there is no
 * empty-state image.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.MusicAdapter;
import com.norlevex.wistomapp.entity.MusicPageWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.service.MusicService;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.refresh.RefreshListenerAdapter;
import com.norlevex.wistomapp.widget.refresh.ToRefreshLayout;
import com.norlevex.wistomapp.widget.refresh.footer.LoadingView;
import com.norlevex.wistomapp.widget.refresh.header.progresslayout.ProgressLayout;

import java.util.List;

import okhttp3.Request;

public class MusicActivity extends BaseFragmentActivity {

    private RecyclerView contentRV;
    private ToRefreshLayout toRefreshLayout;

    private List<MusicPageWrapper.MusicEntity> infoEntities;
    private MusicAdapter listAdapter;
    /**
     * Counts successful loads starting from 1; it is not passed to the request.
     */
    private int pageNo = 1;
    // page number restored when a request fails
    private int tempPageNo= 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);

        contentRV.setLayoutManager(new LinearLayoutManager(this));
        // Each row gets a 0.5 dp bottom divider in #f5f5f5, converted to pixels by
        // DisplayUtil.dip2px.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(MusicActivity.this,0.5f);
                return decoration;
            }
        });
        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        // Both gestures are switched off, so the user cannot pull to reload or page further
        // through the layout.
        toRefreshLayout.setEnableRefresh(false);
        toRefreshLayout.setEnableLoadmore(false);
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(ToRefreshLayout refreshLayout) {
                // Keeps the old counter so onError or a rejected response can restore it after
                // pageNo is set back to 1.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }

            @Override
            public void onLoadMore(ToRefreshLayout ToRefreshLayout) {
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });

        // Starts the one list load that happens while the gestures stay disabled.
        toRefreshLayout.startRefresh();

        Intent intent = new Intent(this, MusicService.class);
        // Starting the service with startService keeps it independent of this activity's binding.
        // Calling it again from a later onCreate reaches the already running service rather than
        // creating a second one.
        startService(intent);

    }

    private void getInfoList(final boolean isRefresh){
        // The second argument is the fixed value 2, not pageNo, so every request asks the server
        // for the same data.
        HttpRequestManager.getMusicPage(this, 2,
                new OkHttpClientManager.RequestResultCallback<MusicPageWrapper>() {
                    @Override
                    public void onError(Request request, Exception e) {

                        // The indicator to close depends on which listener method started the
                        // request; the list is not changed on failure.
                        if (isRefresh){
                            toRefreshLayout.finishRefreshing();
                        } else {
                            toRefreshLayout.finishLoadmore();
                        }
                        pageNo = tempPageNo;
                    }

                    @Override
                    public void onResponse(MusicPageWrapper response) {

                        if (isRefresh){
                            toRefreshLayout.finishRefreshing();
                        } else {
                            toRefreshLayout.finishLoadmore();
                        }

                        // A null response or a nonzero error code rolls pageNo back just as a
                        // network error does.
                        if (response != null && response.getErrCode() == 0){
                            // Here the rows are nested one level deeper than on the message
                            // screen, under getMusics().
                            List<MusicPageWrapper.MusicEntity> list = response.getObj().getMusics().getList();
                            // The first good list becomes infoEntities and backs the adapter;
                            // later lists change it in place and then notify the adapter.
                            if (listAdapter == null) {
                                infoEntities = list;
                                listAdapter = new MusicAdapter(MusicActivity.this, infoEntities);
                                contentRV.setAdapter(listAdapter);
                            } else {
                                // After a refresh pageNo is 1, so the old rows are cleared before
                                // the new ones are added instead of being duplicated.
                                if (pageNo == 1){
                                    infoEntities.clear();
                                }
                                infoEntities.addAll(list);
                                listAdapter.notifyDataSetChanged();
                            }

                            // Counts the successful load, so a later load-more (if enabled) would
                            // append rather than clear.
                            pageNo ++;
                        } else {
                            pageNo = tempPageNo;
                        }
                    }
                });
    }

}
