/*
 * Searches info pages by keyword and lists the results, with pull-to-refresh and load-more paging.
 * Both gestures call getInfoList, which sends the current keyword and pageNo. pageNo is the next
 * page to request, and tempPageNo keeps its earlier value so that a failure can restore it. The
 * search button stores the trimmed keyword and starts a refresh, which restarts at page 1. The
 * first successful response creates the adapter over the returned list; later responses clear that
 * list on page 1 or append to it.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.FoundListAdapter;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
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

public class SeacherActivity extends BaseFragmentActivity {
    /**
     * tempPageNo holds the value pageNo had before the request in flight, so the error paths can
     * put it back.
     */
    private int pageNo = 1, tempPageNo = 1;
    /**
     * This is the very list from the first response, and the adapter holds it, so clear and addAll
     * on it change what is shown.
     */
    private List<InfoPageWrapper.InfoPageEntity> infoEntities;
    private ToRefreshLayout toRefreshLayout;
    private RecyclerView contentRV;
    private FoundListAdapter listAdapter;
    /**
     * Keyword sent with every request; it changes only when the search button is tapped.
     */
    private String seacherContent = "";
    private EditText contentET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seacher);
        findViewById(R.id.seacher_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentET = (EditText) findViewById(R.id.seacher_content);
        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);
        contentRV.setLayoutManager(new LinearLayoutManager(this));
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                UniversalItemDecoration.ColorDecoration decoration = new UniversalItemDecoration.ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(SeacherActivity.this, 0.5f);
                return decoration;
            }
        });
        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(ToRefreshLayout refreshLayout) {
                // Refresh restarts at page 1 but remembers the old page. With pageNo 3, tempPageNo
                // becomes 3; a success then moves pageNo to 2, and a failure sets it back to 3.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }

            @Override
            public void onLoadMore(ToRefreshLayout refreshLayout) {
                // Load-more requests the current pageNo without changing it; only a successful
                // response advances it.
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });
        // A refresh is started once at creation, before any keyword has been entered.
        toRefreshLayout.startRefresh();
        findViewById(R.id.seacher_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden, using the focused view's window, before the new keyword
                // is read and a refresh is started.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SeacherActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                seacherContent = contentET.getText().toString().trim();
                toRefreshLayout.startRefresh();
            }
        });
    }

    private void getInfoList(final boolean isRefresh) {
        // The keyword and pageNo are read when this call is made, so a refresh must set pageNo
        // before calling here.
        HttpRequestManager.getInfoPage(this, 0, seacherContent, pageNo, new OkHttpClientManager.RequestResultCallback<InfoPageWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                // The matching spinner is stopped first, so it ends whether the request fails or
                // succeeds.
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                pageNo = tempPageNo;
            }

            @Override
            public void onResponse(InfoPageWrapper response) {
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                // A null response or a non-zero error code is treated like a network error: the
                // page counter goes back.
                if (response != null && response.getErrCode() == 0) {
                    List<InfoPageWrapper.InfoPageEntity> popularEntityList = response.getObj().getList();
                    // The adapter is created only once. After that the same list is updated in
                    // place and the adapter is notified.
                    if (listAdapter == null) {
                        infoEntities = popularEntityList;
                        listAdapter = new FoundListAdapter(SeacherActivity.this, infoEntities);
                        contentRV.setAdapter(listAdapter);
                    } else {
                        // Page 1 means a refresh, so the old rows are dropped before the new page
                        // is added.
                        if (pageNo == 1) {
                            infoEntities.clear();
                        }
                        infoEntities.addAll(popularEntityList);
                        listAdapter.notifyDataSetChanged();
                    }
                    // Advances only after a good page, so the next load-more requests the page
                    // after the one just shown.
                    pageNo++;
                } else {
                    pageNo = tempPageNo;
                }
            }
        });
    }
}
