/*
 * Shows the summary of a finished run: time, calories and steps as text, and the distance as a
 * ring that fills once per 5000 metres. The run record arrives as a Serializable extra under
 * "runningFreeData". When the trace button is tapped, the record is passed on under the same key
 * to TrackQueryActivity.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.RunningFreeData;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.RingPercentView;

public class RunningResultActivity extends BaseFragmentActivity {
    private RingPercentView arcView;
    /**
     * Length of one full ring lap in metres; the ring shows how far into the current lap the run
     * ended.
     */
    private int wayLenth = 5000;
    private TextView stepsTV, timeTV, kaluliTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#333333"));
        setContentView(R.layout.activity_running_result);
        initView();
    }

    private void initView() {
        // Declared final so that the trace button's listener can capture it.
        final RunningFreeData runningFreeData = (RunningFreeData) getIntent().getExtras().getSerializable("runningFreeData");
        timeTV = (TextView) findViewById(R.id.fragment_music_time);
        kaluliTV = (TextView) findViewById(R.id.fragment_music_kaluli);
        stepsTV = (TextView) findViewById(R.id.fragment_music_steps);
        findViewById(R.id.weather_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.running_result_trace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RunningResultActivity.this, TrackQueryActivity.class).putExtra("runningFreeData", runningFreeData));
            }
        });
        Resources resources = getResources();
        arcView = (RingPercentView) findViewById(R.id.fragment_music_length);
        ViewGroup.LayoutParams layoutParams = arcView.getLayoutParams();
        // The ring's height is two thirds of the screen width minus 60 dp. The integer maths
        // multiplies before it divides, so a 1080 px screen with 180 px for the margin gives 900 *
        // 2 / 3 = 600.
        layoutParams.height = (DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 60)) * 2 / 3;
        layoutParams.width = DisplayUtil.getScreenWidth(this);
        arcView.setLayoutParams(layoutParams);
        arcView.setBg(135, 270, resources.getColor(R.color.color_333333));
        arcView.setFrontColor(Color.parseColor("#F09F58"));
        arcView.setPrimaryTextParam(100, resources.getColor(R.color.color_white), "");
        arcView.setSecondryTextParam(30, resources.getColor(R.color.color_999999), "");
        // Distance arrives as text in kilometres and is converted to metres. Text that is not a
        // number makes Double.valueOf throw.
        double todayDistance = Double.valueOf(runningFreeData.getDistance()) * 1000;
        timeTV.setText(runningFreeData.getConsumeTime());
        kaluliTV.setText(runningFreeData.getConsumeCalorie());
        stepsTV.setText(runningFreeData.getStepNum());
        // Share of the current 5000 m lap as a percentage. For example, 7500 m gives 7500 % 5000 =
        // 2500, then 2500 / 5000 = 0.5, so 50.
        double todayDPercent = (todayDistance % wayLenth / wayLenth) * 100;
        if (todayDPercent > 0) {
            arcView.drawArcRing(135, (int) todayDPercent, 500, todayDistance / 1000);
        } else if (todayDistance > 0 && todayDistance % wayLenth == 0) {
            arcView.drawArcRing(135, 100, 500, todayDistance / 1000);
        }
    }
}
