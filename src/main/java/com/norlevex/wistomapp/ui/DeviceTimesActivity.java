/*
 * Lists usage records for one device type page by page, with the type and display name taken from
 * the intent extras deviceType and deviceName. The refresh layout's listeners call getInfoList,
 * which requests the page in pageNo. The first reply builds the adapter; later replies clear the
 * same list or append to it. pageNo is the next page to request, and tempPageNo saves it before
 * each request so a failed request puts it back.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.EqpRecordHistoryAdapter;
import com.norlevex.wistomapp.entity.EqpDeviceWrapper;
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

public class DeviceTimesActivity extends BaseFragmentActivity {
    private ToRefreshLayout toRefreshLayout;
    private RecyclerView contentRV;
    private List<EqpDeviceWrapper.EqpDeviceEntity> infoEntities;
    /**
     * Next page to request; it goes up by one after each accepted reply.
     */
    private int pageNo = 1;
    private int type = 1;
    private EqpRecordHistoryAdapter listAdapter;
    /**
     * Copy of pageNo taken before a request, and restored when the request fails or returns a
     * nonzero code.
     */
    private int tempPageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#10D2AB"));
        setContentView(R.layout.activity_device_time);
        // getExtras() returns null when the intent has no extras, which would throw here.
        type = getIntent().getExtras().getInt("deviceType");
        String deviceName = getIntent().getExtras().getString("deviceName");
        ((TextView) findViewById(R.id.title_name)).setText(deviceName + "运动数据");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);
        contentRV.setLayoutManager(new LinearLayoutManager(this));
        // Each row gets a transparent bottom gap of 0.5 dp.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = getResources().getColor(android.R.color.transparent);
                decoration.bottom = DisplayUtil.dip2px(DeviceTimesActivity.this, 0.5f);
                return decoration;
            }
        });
        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        // Pull-to-refresh and load-more gestures are both turned off; the only load call in this
        // code is startRefresh at the end of onCreate.
        toRefreshLayout.setEnableLoadmore(false);
        toRefreshLayout.setEnableRefresh(false);
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final ToRefreshLayout refreshLayout) {
                // Example: with pageNo at 3, a refresh saves 3 and asks for page 1. After success
                // pageNo ends at 2; after a failure it goes back to 3.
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

    /**
     * isRefresh only decides which loading indicator to stop; the page sent is always the current
     * pageNo.
     */
    private void getInfoList(final boolean isRefresh) {
        HttpRequestManager.getDeviceHistoryList(this, type, pageNo, new OkHttpClientManager.RequestResultCallback<EqpDeviceWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                pageNo = tempPageNo;
            }

            @Override
            public void onResponse(EqpDeviceWrapper eqpDeviceWrapper) {
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                if (eqpDeviceWrapper == null || eqpDeviceWrapper.getErrCode() != 0) {
                    pageNo = tempPageNo;
                    return;
                }
                List<EqpDeviceWrapper.EqpDeviceEntity> deviceEntities = eqpDeviceWrapper.getObj();
                if (listAdapter == null) {
                    // On the first reply the adapter wraps the reply's own list, so later clears
                    // and appends change that same object.
                    infoEntities = deviceEntities;
                    listAdapter = new EqpRecordHistoryAdapter(DeviceTimesActivity.this, infoEntities);
                    contentRV.setAdapter(DeviceTimesActivity.this.listAdapter);
                } else {
                    // A reply for page 1 replaces the rows, and a reply for any other page is
                    // appended.
                    if (pageNo == 1)
                        infoEntities.clear();
                    infoEntities.addAll(deviceEntities);
                    listAdapter.notifyDataSetChanged();
                }
                pageNo++;
            }
        });
    }

}
