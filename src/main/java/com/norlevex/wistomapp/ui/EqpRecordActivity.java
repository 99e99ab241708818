/*
 * Shows device usage as a bar chart of daily history and a list whose rows mix one day's records
 * with the overall use-time items. getRecord fills both once at startup, and onSelectedValue,
 * called by the chart, swaps the day's records while leaving the other rows in place. dataList is
 * the one list the adapter holds, so every change is made to it and then followed by
 * notifyDataSetChanged.
 */
package com.norlevex.wistomapp.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.EqpRecordAllAdapter;
import com.norlevex.wistomapp.entity.DeviceRecordWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.ScrollBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

public class EqpRecordActivity extends BaseFragmentActivity implements ScrollBarView.OnBarSelectedCallBack {
    private ScrollBarView scrollBarView;
    private RecyclerView historyRV;
    private View headerLL;

    private List<DeviceRecordWrapper.DeviceRecordHistory> useHistory;
    /**
     * Mixed rows: the selected day's DeviceRecordEntity objects come first, followed by the
     * use-time items.
     */
    private List<Object> dataList = new ArrayList<>();
    private EqpRecordAllAdapter eqpRecordAllAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eqp_record);
        headerLL = LayoutInflater.from(this).inflate(R.layout.layout_record_header, null);
        historyRV = (RecyclerView) findViewById(R.id.eqp_record_history);
        scrollBarView = (ScrollBarView) findViewById(R.id.new_bar_chart);

        historyRV.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollBarView.setOnBarSelectedCallBack(this);
        eqpRecordAllAdapter = new EqpRecordAllAdapter(this, dataList);
        historyRV.setAdapter(eqpRecordAllAdapter);
        getRecord();
    }

    @Override
    public void onSelectedValue(DeviceRecordWrapper.DeviceRecordHistory deviceRecord) {

        // replace the previously shown day's records with the selected ones
        Iterator<Object> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof DeviceRecordWrapper.DeviceRecordEntity) {
                iterator.remove();
            }
        }
        // If the selected day has no records, the previous day's records are simply removed.
        // Otherwise the new ones go in at index 0, so they stay above the use-time rows.
        if (deviceRecord.getDeviceRecord() != null) {
            dataList.addAll(0, deviceRecord.getDeviceRecord());
        }

        eqpRecordAllAdapter.notifyDataSetChanged();
    }

    private void getRecord() {
        HttpRequestManager.getDeviceUseTime(this, new OkHttpClientManager.RequestResultCallback<DeviceRecordWrapper>() {
            // On failure nothing is shown and the list stays empty.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DeviceRecordWrapper resultCallback) {
                if (resultCallback.getErrCode() != 0 || resultCallback.getObj() == null)
                    return;

                useHistory = resultCallback.getObj().getUseHistory();
                if (useHistory != null) {
                    scrollBarView.setBarDatas(useHistory);
                    // The first history entry is the day whose records are shown before any bar is
                    // selected.
                    if (useHistory.size() > 0 && useHistory.get(0).getDeviceRecord() != null) {
                        dataList.addAll(useHistory.get(0).getDeviceRecord());
                    }
                }
                // Use-time items are appended after that day's records; onSelectedValue relies on
                // this order when it inserts at index 0.
                dataList.addAll(resultCallback.getObj().getUseTime());
                eqpRecordAllAdapter.notifyDataSetChanged();
            }
        });
    }
}
