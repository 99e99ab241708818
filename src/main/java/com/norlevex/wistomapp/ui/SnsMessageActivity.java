/*
 * Shows a paged message list in a RecyclerView inside a pull-to-refresh layout, loaded page by
 * page through HttpRequestManager.getSnsMsgPage. onCreate wires the views, the divider decoration
 * and the refresh listeners, then starts a refresh. Pull-to-refresh resets pageNo to 1, while
 * load-more keeps it. getInfoList requests page pageNo; its callback builds the adapter, or
 * replaces or appends the list, and then advances pageNo. On failure it restores pageNo from
 * tempPageNo, the state the listeners and the callback share.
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
import com.norlevex.wistomapp.adapter.SnsMessageAdapter;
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

public class SnsMessageActivity extends BaseFragmentActivity {

    private SnsMessageAdapter listAdapter;
    private RecyclerView contentRV;
    private LinearLayout noDataIV;
    private ToRefreshLayout toRefreshLayout;
    /**
     * The same list object is handed to the adapter, so later clear and addAll calls on it change
     * what the adapter shows once notifyDataSetChanged runs.
     */
    private List<MsgWrapper.MsgEntity> infoEntities;

    /**
     * pageNo is the next page to request, and it starts at 1; tempPageNo keeps its value from
     * before a request so that a failed request can roll it back.
     */
    private int pageNo = 1;
    private int tempPageNo = pageNo;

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

        contentRV.setLayoutManager(new LinearLayoutManager(SnsMessageActivity.this));
        UniversalItemDecoration decoration = new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                // Every item gets a 0.5dp bottom offset, converted to pixels and filled with the
                // parsed color, which acts as a thin divider line.
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(SnsMessageActivity.this, 0.5F);
                return decoration;
            }
        };
        contentRV.addItemDecoration(decoration);

        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final ToRefreshLayout refreshLayout) {
                // Save the current page before the reset. For example, if pageNo is 3, a failed
                // refresh restores 3 and the next load-more still asks for page 3.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }

            @Override
            public void onLoadMore(final ToRefreshLayout refreshLayout) {

                tempPageNo = pageNo;
                getInfoList(false);
            }
        });


        toRefreshLayout.startRefresh();
    }

    private void getInfoList(final boolean isRefresh) {
        HttpRequestManager.getSnsMsgPage(SnsMessageActivity.this, pageNo, new OkHttpClientManager.RequestResultCallback<MsgWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                    // When no adapter exists yet, as after a failed first load, the adapter is
                    // null, so the else branch hides the no-data view.
                    if (listAdapter != null && listAdapter.getItemCount() == 0) {
                        noDataIV.setVisibility(View.VISIBLE);
                    } else {
                        noDataIV.setVisibility(View.GONE);
                    }

                } else {
                    toRefreshLayout.finishLoadmore();
                }
                // restore the page number saved before the failed request
                pageNo = tempPageNo;
            }

            @Override
            public void onResponse(MsgWrapper wrapper) {
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }

                if (wrapper != null && wrapper.getErrCode() == 0) {
                    // On the first success the returned list itself becomes infoEntities and backs
                    // the new adapter.
                    List<MsgWrapper.MsgEntity> list = wrapper.getObj().getList();
                    if (listAdapter == null) {
                        infoEntities = list;
                        listAdapter = new SnsMessageAdapter(SnsMessageActivity.this, infoEntities);
                        contentRV.setAdapter(listAdapter);
                    } else {
                        // pageNo is 1 here only after a refresh reset, so the old items are
                        // dropped and the fresh first page replaces them; a load-more appends
                        // instead.
                        if (pageNo == 1) {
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

                    // Advance only after a successful load. For example, once page 1 has loaded,
                    // pageNo becomes 2 and the next load-more requests page 2.
                    pageNo++;
                } else {
                    // A null wrapper or a non-zero error code rolls back the page like onError
                    // does, but it leaves the no-data view as it was.
                    pageNo = tempPageNo;
                }

            }
        });
    }
}
