/*
 * Shows the server's message list as a paged, pull-to-refresh RecyclerView. A refresh sets pageNo
 * back to 1 and a load-more keeps the current pageNo. Both first save the old value in tempPageNo,
 * so a failed or rejected response can put it back. A good response either builds the adapter or
 * clears and appends to infoEntities, then advances pageNo to the next page. The placeholder image
 * is shown whenever the list ends up empty, and tapping it starts a new refresh.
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
import com.norlevex.wistomapp.adapter.MessageAdapter;
import com.norlevex.wistomapp.entity.MsgWrapper;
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

public class MessageActivity extends BaseFragmentActivity {

    private RecyclerView contentRV;
    private ToRefreshLayout toRefreshLayout;
    private ImageView noDataIV;

    private List<MsgWrapper.MsgEntity> infoEntities;
    private MessageAdapter listAdapter;
    /**
     * Next page to request: 1 before any success, then one past the last page loaded.
     */
    private int pageNo = 1;
    // page number restored when a request fails
    private int tempPageNo= 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);
        noDataIV = (ImageView) findViewById(R.id.content_nodata);

        contentRV.setLayoutManager(new LinearLayoutManager(this));
        // Each row gets a 0.5 dp bottom divider in #f5f5f5, with the dp value turned into pixels
        // by DisplayUtil.dip2px.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(MessageActivity.this,0.5f);
                return decoration;
            }
        });
        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(ToRefreshLayout refreshLayout) {
                // Saving the old page lets a failed refresh restore it. For example, at pageNo 3 a
                // refresh asks for page 1, and on failure pageNo goes back to 3, so the next
                // load-more still asks for page 3.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }

            @Override
            public void onLoadMore(ToRefreshLayout ToRefreshLayout) {
                // pageNo already points at the unloaded page, so it is not changed here;
                // tempPageNo only guards the rollback.
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });

        noDataIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is hidden before the refresh starts, so a successful result that is
                // still empty shows it again through onResponse.
                noDataIV.setVisibility(View.GONE);
                toRefreshLayout.startRefresh();
            }
        });

        // Starts the first load when the screen opens.
        toRefreshLayout.startRefresh();

    }

    /**
     * isRefresh picks which indicator to close (the header or the footer), because each request is
     * started by exactly one of the two listener methods.
     */
    private void getInfoList(final boolean isRefresh){
        HttpRequestManager.getMsgPage(this, pageNo,
                new OkHttpClientManager.RequestResultCallback<MsgWrapper>() {
                    @Override
                    public void onError(Request request, Exception e) {

                        if (isRefresh){
                            toRefreshLayout.finishRefreshing();
                            // The placeholder is shown when no list exists yet or it is empty.
                            if (listAdapter == null || listAdapter.getItemCount() == 0) {
                                noDataIV.setVisibility(View.VISIBLE);
                            } else {
                                noDataIV.setVisibility(View.GONE);
                            }
                        } else {
                            // A failed load-more keeps the rows already shown and leaves the
                            // placeholder as it was.
                            toRefreshLayout.finishLoadmore();
                        }
                        pageNo = tempPageNo;
                    }

                    @Override
                    public void onResponse(MsgWrapper response) {

                        if (isRefresh){
                            toRefreshLayout.finishRefreshing();
                        } else {
                            toRefreshLayout.finishLoadmore();
                        }

                        // A null response or a nonzero error code is handled like a network error:
                        // the page counter is rolled back and the list is left alone.
                        if (response != null && response.getErrCode() == 0){
                            List<MsgWrapper.MsgEntity> list = response.getObj().getList();
                            // The first good response's list becomes infoEntities and backs the
                            // new adapter; later responses change infoEntities in place and then
                            // notify the adapter.
                            if (listAdapter == null) {
                                infoEntities = list;
                                listAdapter = new MessageAdapter(MessageActivity.this, infoEntities);
                                contentRV.setAdapter(listAdapter);
                            } else {
                                // pageNo is 1 only on a refresh, so the old rows are dropped and
                                // the new page replaces them instead of being added after them.
                                if (pageNo == 1){
                                    infoEntities.clear();
                                }
                                infoEntities.addAll(list);
                                listAdapter.notifyDataSetChanged();
                            }

                            if (listAdapter.getItemCount() == 0) {
                                noDataIV.setVisibility(View.VISIBLE);
                            } else {
                                noDataIV.setVisibility(View.GONE);
                            }

                            // Advances only after success. For example, a first refresh that loads
                            // page 1 leaves pageNo at 2 for the next load-more.
                            pageNo ++;
                        } else {
                            pageNo = tempPageNo;
                        }
                    }
                });
    }

}
