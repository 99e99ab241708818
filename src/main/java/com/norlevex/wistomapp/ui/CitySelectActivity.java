/*
 * Lets the user choose a city, either from a sectioned, searchable list read through DBManager or
 * from the device location, and then looks up a nearest park before closing. List picks come in
 * through dismiss, go to mOnPickListener and are posted on mHandler to cityToLatlng, while a tap
 * on the location row runs latlngToCity after a short delay. Each path makes a getCityAndLocal
 * request and then a getNearestPark request. On success it writes coordinates or the located
 * state, PARKID and PARKNAME into GlobalVariable, sets result code 3 with a cityName extra and
 * finishes. Typing in the search box swaps the list held by both the adapter and the section
 * decoration.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.WistomApp;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.NearestParkWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.LoadingDialog;
import com.norlevex.wistomapp.widget.cityselect.CityEntity;
import com.norlevex.wistomapp.widget.cityselect.CityListAdapter;
import com.norlevex.wistomapp.widget.cityselect.DBManager;
import com.norlevex.wistomapp.widget.cityselect.DividerItemDecoration;
import com.norlevex.wistomapp.widget.cityselect.GridListAdapter;
import com.norlevex.wistomapp.widget.cityselect.HotCityEntity;
import com.norlevex.wistomapp.widget.cityselect.ScreenUtil;
import com.norlevex.wistomapp.widget.cityselect.SectionItemDecoration;
import com.norlevex.wistomapp.widget.cityselect.SideIndexBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CitySelectActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener,
        SideIndexBar.OnIndexTouchedChangedListener, GridListAdapter.InnerListener {
    private TextView mOverlayTextView;
    private ImageView mClearAllBtn;
    private LinearLayout mCancelBtn;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SideIndexBar mIndexBar;
    private EditText mSearchBox;

    /**
     * Every database city plus one extra HotCityEntity at index 0; this is the full list restored
     * when the search box is cleared.
     */
    private List<CityEntity> mAllCities;
    /**
     * The list currently shown; it is the same object as mAllCities until a search runs, and then
     * the list returned by the database search.
     */
    private List<CityEntity> mResults;
    /**
     * Fixed cities handed to the adapter, filled once in initData and never changed afterwards.
     */
    private List<HotCityEntity> mHotCities;

    private CityListAdapter mAdapter;
    /**
     * Receives picks forwarded by dismiss; its onLocate and onCancel bodies do nothing.
     */
    private CityListAdapter.OnPickListener mOnPickListener;
    private TextView locationTV;
    private DBManager dbManager;
    private View mEmptyView;
    /**
     * Main-thread handler for deferred pick and location work; each new request clears whatever is
     * still pending, and onDestroy clears it all.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        // initData must run first, because initViews hands mAllCities and mHotCities to the
        // decoration and the adapter.
        initData();
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Drops any pending pick or delayed location lookup so that neither starts a request after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        // The null-or-empty check keeps the list from being filled a second time if it already
        // holds entries.
        if (mHotCities == null || mHotCities.isEmpty()) {
            mHotCities = new ArrayList<>();
            mHotCities.add(new HotCityEntity("北京", "北京", "101010100"));
            mHotCities.add(new HotCityEntity("上海", "上海", "101020100"));
            mHotCities.add(new HotCityEntity("广州", "广东", "101280101"));
            mHotCities.add(new HotCityEntity("深圳", "广东", "101280601"));
            mHotCities.add(new HotCityEntity("天津", "天津", "101030100"));
            mHotCities.add(new HotCityEntity("杭州", "浙江", "101210101"));
            mHotCities.add(new HotCityEntity("南京", "江苏", "101190101"));
            mHotCities.add(new HotCityEntity("成都", "四川", "101270101"));
            mHotCities.add(new HotCityEntity("武汉", "湖北", "101200101"));
        }

        dbManager = new DBManager(this);
        mAllCities = dbManager.getAllCities();
        // The list returned by getAllCities is changed in place: an extra HotCityEntity goes in at
        // index 0, ahead of every database city.
        mAllCities.add(0, new HotCityEntity("热门城市", "未知", "0"));
        // mResults and mAllCities now refer to the same list object.
        mResults = mAllCities;
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.cp_city_recyclerview);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // This decoration is added at index 0 on purpose; afterTextChanged fetches it with
        // getItemDecorationAt(0) and casts it, so inserting another decoration ahead of it would
        // break that cast.
        mRecyclerView.addItemDecoration(new SectionItemDecoration(this, mAllCities), 0);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new CityListAdapter(this, mAllCities, mHotCities);
        mAdapter.autoLocate(true);

        mAdapter.setInnerListener(this);
        mAdapter.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        locationTV = (TextView) findViewById(R.id.city_select_location);
        mEmptyView = findViewById(R.id.cp_empty_view);
        mOverlayTextView = (TextView) findViewById(R.id.cp_overlay);
        mIndexBar = (SideIndexBar) findViewById(R.id.cp_side_index_bar);
        mIndexBar.setNavigationBarHeight(ScreenUtil.getNavigationBarHeight(this));
        mIndexBar.setOverlayTextView(mOverlayTextView).setOnIndexChangedListener(this);

        mSearchBox = (EditText) findViewById(R.id.cp_search_box);
        mSearchBox.addTextChangedListener(this);
        mCancelBtn = (LinearLayout) findViewById(R.id.cp_cancel);
        mClearAllBtn = (ImageView) findViewById(R.id.cp_clear_all);
        mCancelBtn.setOnClickListener(this);
        locationTV.setOnClickListener(this);
        mClearAllBtn.setOnClickListener(this);

        // Picks reach this listener through dismiss.
        mOnPickListener = new CityListAdapter.OnPickListener() {
            @Override
            public void onPick(int position, final CityEntity data) {
                // Clearing first means only the latest pick runs, and a location lookup that is
                // still waiting on its delay is dropped.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cityToLatlng(data);
                    }
                });
            }

            @Override
            public void onLocate() {

            }

            @Override
            public void onCancel() {

            }
        };
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Resolves the temporary location coordinates to a city name. cityToLatlng makes the same
     * getCityAndLocal call the other way round; here it sends coordinates with an empty name, and
     * the reply's obj is read as the city name.
     */
    private void latlngToCity() {
        LoadingDialog.showDialog(this);
        HttpRequestManager.getCityAndLocal(this,
                GlobalVariable.LATITUDE_TEMP,
                GlobalVariable.LONGITUDE_TEMP,
                "",
                new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LoadingDialog.disDialog();
                    }

                    @Override
                    public void onResponse(BaseEntity baseEntity) {
                        LoadingDialog.disDialog();
                        // On onError or a nonzero error code only the dialog is closed, so the row
                        // keeps the in-progress text set in onClick and the activity stays open.
                        if (baseEntity.getErrCode() == 0) {
                            GlobalVariable.isLocal = true;
                            locationTV.setText(baseEntity.getObj());
                            // The result is set before the park lookup starts, so it is already in
                            // place when that lookup finishes the activity.
                            setResult(3, new Intent().putExtra("cityName", baseEntity.getObj()));
                            // This overload passes the temporary coordinates explicitly.
                            getNearestPark(GlobalVariable.LATITUDE_TEMP,
                                    GlobalVariable.LONGITUDE_TEMP);
                        }
                    }
                });
    }

    /**
     * Turns a picked city name into coordinates: zero coordinates and the name are sent, and the
     * reply's obj is read as two comma-separated numbers.
     */
    private void cityToLatlng(final CityEntity data) {
        LoadingDialog.showDialog(this);
        HttpRequestManager.getCityAndLocal(this, 0.0, 0.0, data.getName(),
                new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LoadingDialog.disDialog();
                    }

                    @Override
                    public void onResponse(BaseEntity baseEntity) {
                        LoadingDialog.disDialog();
                        if (baseEntity.getErrCode() == 0) {
                            // The first part is stored as longitude and the second as latitude, so
                            // an obj of "12.5,34.25" gives LONGITUDE 12.5 and LATITUDE 34.25. An
                            // obj with no comma, or with a part that is not a number, throws from
                            // the array index or from Double.valueOf.
                            String[] latLon = baseEntity.getObj().split(",");
                            GlobalVariable.LONGITUDE = Double.valueOf(latLon[0]);
                            GlobalVariable.LATITUDE = Double.valueOf(latLon[1]);
                            // isLocal set to false marks the city as picked from the list;
                            // latlngToCity sets it to true.
                            GlobalVariable.isLocal = false;
                            setResult(3, new Intent().putExtra("cityName", data.getName()));
                            // Unlike the located path, this call passes no coordinates.
                            getNearestPark();
                        }
                    }
                });
    }

    /**
     * Park lookup for explicit coordinates; on success it stores the park id and name and closes
     * the activity. On error or a nonzero code the activity stays open, with its result already
     * set.
     */
    private void getNearestPark(double latitude, double longitude) {
        LoadingDialog.showDialog(this);
        HttpRequestManager.getNearestPark(latitude, longitude,
                new OkHttpClientManager.RequestResultCallback<NearestParkWrapper>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LoadingDialog.disDialog();
                    }

                    @Override
                    public void onResponse(NearestParkWrapper wrapper) {
                        LoadingDialog.disDialog();
                        if (wrapper.getErrCode() == 0) {
                            GlobalVariable.PARKID = wrapper.getObj().getParkId();
                            GlobalVariable.PARKNAME = wrapper.getObj().getParkName();
                            finish();
                        }
                    }
                });
    }

    /**
     * Handles the reply the same way as the overload above, but sends no coordinates.
     */
    private void getNearestPark() {
        LoadingDialog.showDialog(this);
        HttpRequestManager.getNearestPark(new OkHttpClientManager.RequestResultCallback<NearestParkWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.disDialog();
            }

            @Override
            public void onResponse(NearestParkWrapper wrapper) {
                LoadingDialog.disDialog();
                if (wrapper.getErrCode() == 0) {
                    GlobalVariable.PARKID = wrapper.getObj().getParkId();
                    GlobalVariable.PARKNAME = wrapper.getObj().getParkName();
                    finish();
                }
            }
        });
    }

    /**
     * Scrolling uses only the section name; the position argument is ignored.
     */
    @Override
    public void onIndexChanged(String index, int position) {
        mAdapter.scrollToSection(index);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        // An empty keyword restores the full list; any other keyword replaces it with the database
        // search result. In both cases the section decoration gets the new list, so its headers
        // follow what is searched.
        if (TextUtils.isEmpty(keyword)) {
            mClearAllBtn.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mResults = mAllCities;
            ((SectionItemDecoration) mRecyclerView.getItemDecorationAt(0)).setData(mResults);
            mAdapter.updateData(mResults);
        } else {
            mClearAllBtn.setVisibility(View.VISIBLE);
            mResults = dbManager.searchCityEntity(keyword);
            ((SectionItemDecoration) mRecyclerView.getItemDecorationAt(0)).setData(mResults);
            // When nothing matches, the empty view is shown and the adapter is not updated.
            if (mResults == null || mResults.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mAdapter.updateData(mResults);
            }
        }
        // Every change to the text, including clearing it, jumps the list back to the top.
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.cp_cancel) {
            finish();
            if (mOnPickListener != null) {
                mOnPickListener.onCancel();
            }
        }
        //.. clear Button
        else if (i == R.id.cp_clear_all) {
            // Setting empty text fires afterTextChanged with an empty keyword, which restores the
            // full list and hides this button.
            mSearchBox.setText("");

        } else if (i == R.id.city_select_location) {
            locationTV.setText("定位中...");
            // Starts a location fix; latlngToCity then reads GlobalVariable.LATITUDE_TEMP and
            // LONGITUDE_TEMP after the delay below.
            WistomApp.getInstance().getLocaltion();
            // give the location request a moment before resolving the city
            mHandler.removeCallbacksAndMessages(null);
            // Clearing first cancels a pending pick or an earlier tap on this row, so repeated
            // taps start only one lookup.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    latlngToCity();
                }
            }, 300);
        }
    }

    @Override
    public void locate() {
    }

    /**
     * Forwards the adapter's pick to mOnPickListener, which posts the city lookup.
     */
    @Override
    public void dismiss(int position, CityEntity data) {
        if (mOnPickListener != null) {
            mOnPickListener.onPick(position, data);
        }
    }

}
