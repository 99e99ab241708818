/*
 * Shows this period's free-exercise figures: time, calories, speed, and a progress ring for steps
 * with distance. It starts as a zero ring and refreshes from the server on every onResume.
 * getTodayResult requests the period sport record and fills the text views and ring from its free
 * entry. The start button opens TracingActivity. It shares the fragment_music_free layout with the
 * cover-only fragment.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.PeriodSportWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.TracingActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.CircleProgressFree;

import okhttp3.Request;

/**
 * 音频运动-自由运动
 */
public class FragmentMusicFree1 extends Fragment {

    /**
     * Reused across onCreateView calls, so the view lookups and the click listener are set up
     * once.
     */
    private View rootView;

    private TextView timeTV;
    private TextView speedTV;
    private TextView kaluliTV;
    private CircleProgressFree circleProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_music_free, null);
            initView();
        } else{
            ViewParent p = rootView.getParent();
            if (p != null){
                ((ViewGroup)p).removeView(rootView);
            }
        }

        return rootView;
    }

    private void initView() {
        timeTV = (TextView) rootView.findViewById(R.id.fragment_music_time);
        kaluliTV = (TextView)rootView.findViewById(R.id.fragment_music_kaluli);
        speedTV = (TextView)rootView.findViewById(R.id.fragment_music_steps);
        circleProgressBar = (CircleProgressFree) rootView.findViewById(R.id.fragment_music_length);
        rootView.findViewById(R.id.fragment_music_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TracingActivity.class));
            }
        });
        // The ring shows zero progress and zero distance until the first response arrives.
        circleProgressBar.setProgress(0f, 0d);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume updates the figures after the user returns from the tracing
        // screen.
        getTodayResult();
    }


    /**
     * 获得本季运动成绩
     */
    private void getTodayResult() {
        HttpRequestManager.getPeriodSportRecord(getActivity(), new OkHttpClientManager.RequestResultCallback<PeriodSportWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(PeriodSportWrapper response) {
                // Every field is read from the free entry of the response object.
                if (response.getErrCode() == 0) {
                    PeriodSportWrapper.PeriodSportEntity sportEntity = response.getObj().getFree();
                    int steps = sportEntity.getSteps();
                    timeTV.setText(DisplayUtil.countDown2Time(response.getObj().getFree().getConsumeTime()));
                    kaluliTV.setText(String.valueOf(sportEntity.getCalorie()));
                    // consumeTime is divided by 1000 into seconds and distance by 1000, matching
                    // the km/h label on the speed below.
                    long consumeTime = response.getObj().getFree().getConsumeTime()/1000L;
                    double distance = response.getObj().getFree().getDistance()/1000.0;
                    // A zero time skips the division, which would give an infinite or NaN speed.
                    // For example, distance 3000 and time 1800000 give 3.0 * 3600 / 1800 = 6.0.
                    if (consumeTime != 0) {
                        // 公里每小时
                        String s = DisplayUtil.getDiceNumberString(distance * 60 * 60 / consumeTime, 2);
                        speedTV.setText(s);
                    } else {
                        speedTV.setText("0");
                    }
                    // Only the remainder of steps after whole multiples of 10000 is shown. For
                    // example, 12500 steps gives 2500, which is 25%, and 10000 steps shows 0%.
                    float percent = steps % 10000f / 10000f * 100f;
                    // The second value is the distance divided by 1000.
                    circleProgressBar.setProgress(percent, sportEntity.getDistance() / 1000d);

                }
            }
        });
    }
}
