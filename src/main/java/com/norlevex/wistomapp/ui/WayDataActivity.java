/*
 * Shows one period's "way" sport statistics, one figure at a time in a large value view with a
 * unit label, picked by tapping a calorie, distance, speed or time label. onCreate requests the
 * data once into wayData. Each tap resets all four labels to grey with plain icons, then
 * highlights the tapped one and computes its figure from wayData. If wayData has not arrived yet,
 * the tap re-requests it and the value view keeps its old text; since the response only stores the
 * data, the figure appears on the next tap.
 */
package com.norlevex.wistomapp.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.PeriodSportWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.LoadingDialog;

import okhttp3.Request;

public class WayDataActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView showTV, showUnitTV, distanceTV, speedTV, timeTV, calorieTV;
    private ImageView distanceIV, speedIV, timeIV, calorieIV;

    /**
     * Null until a successful response arrives; onClick treats null as not loaded yet.
     */
    private PeriodSportWrapper.PeriodSportEntity wayData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_way_data);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WayDataActivity.this.finish();
            }
        });
        showTV = (TextView) findViewById(R.id.way_data_show);
        showUnitTV = (TextView) findViewById(R.id.way_data_show_unit);
        distanceTV = (TextView) findViewById(R.id.way_data_distance);
        speedTV = (TextView) findViewById(R.id.way_data_speed);
        timeTV = (TextView) findViewById(R.id.way_data_time);
        calorieTV = (TextView) findViewById(R.id.way_data_calorie);
        distanceIV = (ImageView) findViewById(R.id.way_data_distance_icon);
        speedIV = (ImageView) findViewById(R.id.way_data_speed_icon);
        timeIV = (ImageView) findViewById(R.id.way_data_time_icon);
        calorieIV = (ImageView) findViewById(R.id.way_data_calorie_icon);

        findViewById(R.id.way_data_calorie_lable).setOnClickListener(this);
        findViewById(R.id.way_data_distance_lable).setOnClickListener(this);
        findViewById(R.id.way_data_speed_lable).setOnClickListener(this);
        findViewById(R.id.way_data_time_lable).setOnClickListener(this);
        getTodayResult();
    }

    @Override
    public void onClick(View v) {
        Resources r = getResources();
        // Resetting first leaves only the tapped label highlighted.
        resetView(r);
        switch (v.getId()) {
            case R.id.way_data_calorie_lable:
                if (wayData != null) {
                    // Cast to int, dropping any fraction.
                    showTV.setText(String.valueOf((int) wayData.getCalorie()));
                } else {
                    getTodayResult();
                }
                showUnitTV.setText("卡路里");
                calorieTV.setTextColor(r.getColor(R.color.color_3BC9DD));
                calorieIV.setImageResource(R.mipmap.way_data_calorie_ed);
                break;
            case R.id.way_data_distance_lable:
                if (wayData != null) {
                    // Divided by 1000 to match the kilometre label: 2345 gives 2.345, then passed
                    // to DisplayUtil with 2.
                    showTV.setText(DisplayUtil.getDiceNumberString((wayData.getDistance() / 1000.0), 2));
                } else {
                    getTodayResult();
                }
                showUnitTV.setText("公里");
                distanceTV.setTextColor(r.getColor(R.color.color_3BC9DD));
                distanceIV.setImageResource(R.mipmap.way_data_distance_ed);
                break;
            case R.id.way_data_speed_lable:
                if (wayData != null) {
                    long temp = wayData.getConsumeTime();
                    if (temp == 0) {
                        // A zero duration becomes 1 so the division below cannot divide by zero.
                        temp = 1;
                    }
                    // Gives km/h when distance is in metres and time in milliseconds, the units
                    // the other cases divide by: 5000 m over 1,800,000 ms gives 10.
                    showTV.setText(DisplayUtil.getDiceNumberString(wayData.getDistance() * 3600d / temp, 2));
                } else {
                    getTodayResult();
                }
                showUnitTV.setText("公里/小时");
                speedTV.setTextColor(r.getColor(R.color.color_3BC9DD));
                speedIV.setImageResource(R.mipmap.way_data_speed_ed);
                break;
            case R.id.way_data_time_lable:
                if (wayData != null) {
                    // Milliseconds to hours: 5,400,000 gives 1.5.
                    showTV.setText(DisplayUtil.getDiceNumberString(wayData.getConsumeTime()/3600000d, 2));
                } else {
                    getTodayResult();
                }
                showUnitTV.setText("小时");
                timeTV.setTextColor(r.getColor(R.color.color_3BC9DD));
                timeIV.setImageResource(R.mipmap.way_data_time_ed);
                break;
        }
    }

    /**
     * 获取当天统计数据
     */
    private void getTodayResult(){
        // Dismissed in both callbacks.
        LoadingDialog.showDialog(this);
        HttpRequestManager.getPeriodSportRecord(this, new OkHttpClientManager.RequestResultCallback<PeriodSportWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(WayDataActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                LoadingDialog.disDialog();
            }

            @Override
            public void onResponse(PeriodSportWrapper entity) {
                LoadingDialog.disDialog();
                if (entity.getErrCode() == 0) {
                    // Only stores the data; no view is updated until the next label tap.
                    wayData = entity.getObj().getWay();
                } else {
                    Toast.makeText(WayDataActivity.this, entity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Returns all four labels to grey text and their plain icons.
     */
    private void resetView(Resources r) {
        distanceTV.setTextColor(r.getColor(R.color.color_999999));
        speedTV.setTextColor(r.getColor(R.color.color_999999));
        timeTV.setTextColor(r.getColor(R.color.color_999999));
        calorieTV.setTextColor(r.getColor(R.color.color_999999));
        distanceIV.setImageResource(R.mipmap.way_data_distance);
        speedIV.setImageResource(R.mipmap.way_data_speed);
        timeIV.setImageResource(R.mipmap.way_data_time);
        calorieIV.setImageResource(R.mipmap.way_data_calorie);
    }
}
