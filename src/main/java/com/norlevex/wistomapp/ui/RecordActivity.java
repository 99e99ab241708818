/*
 * Shows a paged list of sport records in a RecyclerView inside a pull-to-refresh layout. Pull-down
 * resets paging to page 1, and pull-up asks for the next page. Both paths go through getInfoList,
 * which closes the matching indicator and fills or extends the adapter's list. pageNo is advanced
 * only after a successful response and otherwise rolled back from tempPageNo, so a failed request
 * can be retried with the same page.
 */
package com.norlevex.wistomapp.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.RecordAdapter;
import com.norlevex.wistomapp.entity.WaySportRecordWrapper;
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

public class RecordActivity extends BaseFragmentActivity {

    private ToRefreshLayout toRefreshLayout;
    private RecyclerView contentRV;
    private RecordAdapter listAdapter;
    private List<WaySportRecordWrapper.WaySportRecordEntity> infoEntities;
    /**
     * pageNo is the next page to request, and tempPageNo is the value to put back if that request
     * fails.
     */
    private int pageNo = 1, tempPageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);

        contentRV.setLayoutManager(new LinearLayoutManager(this));
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = getResources().getColor(
                        android.R.color.transparent);
                // Gives every row a transparent 10dp gap below it, converted to pixels for the
                // current screen density.
                decoration.bottom = DisplayUtil.dip2px(RecordActivity.this, 10);
                return decoration;
            }
        });

        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));

        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final ToRefreshLayout refreshLayout) {
                // 顶部刷新开始
                tempPageNo = pageNo;
                // Saves the current position before restarting at page 1, so a failed refresh
                // restores it and the next load-more still requests the right page.
                pageNo = 1;
                getInfoList(true);
            }

            @Override
            public void onLoadMore(final ToRefreshLayout refreshLayout) {
                // 底部加载开始
                tempPageNo = pageNo;
                // pageNo is left as is, because after each success it already points at the page
                // after the last one loaded.
                getInfoList(false);
            }
        });

        // Called only after the header, footer and listener are installed, so any refresh callback
        // it triggers is already wired to getInfoList.
        toRefreshLayout.startRefresh();
    }

    /***
     * 获取列表
     */
    private void getInfoList(final boolean isRefresh) {
        // isRefresh is captured so that the callback closes the same indicator (header or footer)
        // that started the request.
        HttpRequestManager.getSportRecordPage(this, 2, pageNo,
                new OkHttpClientManager.RequestResultCallback<WaySportRecordWrapper>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (isRefresh) {
                            // 刷新完成
                            toRefreshLayout.finishRefreshing();
                        } else {
                            // 加载完成
                            toRefreshLayout.finishLoadmore();
                        }
                        // Puts back the page number saved when the request began. The list
                        // contents are not touched, so a failed refresh keeps the old rows.
                        pageNo = tempPageNo;
                    }

                    @Override
                    public void onResponse(WaySportRecordWrapper rep) {
                        if (isRefresh) {
                            // 刷新完成
                            toRefreshLayout.finishRefreshing();
                        } else {
                            // 加载完成
                            toRefreshLayout.finishLoadmore();
                        }
                        // A null body or a non-zero errCode counts as failure and takes the same
                        // rollback path as a network error.
                        if (rep != null && rep.getErrCode() == 0) {

                            List<WaySportRecordWrapper.WaySportRecordEntity> entities = rep.getObj().getList();
                            // On the first success the adapter is built directly on the returned
                            // list, and later pages are added to that same list object.
                            if (listAdapter == null) {
                                infoEntities = entities;
                                listAdapter = new RecordAdapter(RecordActivity.this, infoEntities);
                                contentRV.setAdapter(listAdapter);
                            } else {
                                // Only a refresh reaches this with pageNo 1, because every success
                                // moves pageNo past 1. In that case the old rows are dropped
                                // before the fresh first page is added.
                                if (pageNo == 1) {
                                    infoEntities.clear();
                                }
                                infoEntities.addAll(entities);
                                listAdapter.notifyDataSetChanged();
                            }
                            // Worked example: after pages 1 and 2, pageNo is 3. A refresh sets
                            // tempPageNo to 3 and pageNo to 1, and on success the list holds page
                            // 1 only and pageNo becomes 2. On failure pageNo returns to 3.
                            pageNo++;
                        } else {
                            pageNo = tempPageNo;
                        }
                    }
                });
    }
}
