/*
 * Shows the current city, temperature, conditions, air-quality index and PM2.5 from
 * checkLocalWeather. The request is repeated on every onResume, so returning to the screen
 * refreshes the values. The views keep their earlier text when the request fails or the status is
 * not "0".
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.WeatherWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;

import okhttp3.Request;

/**
 * 天气预报类
 */
public class WeatherActivity extends BaseFragmentActivity {

    private TextView addressTV, wenduTV, tianqiTV, aqiTV, pmTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#A597D6"));
        setContentView(R.layout.activity_weather);
        findViewById(R.id.weather_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressTV = (TextView) findViewById(R.id.weather_address);
        wenduTV = (TextView) findViewById(R.id.weather_wendu);
        tianqiTV = (TextView) findViewById(R.id.weather_tianqi);
        aqiTV = (TextView) findViewById(R.id.weather_aqi);
        pmTV = (TextView) findViewById(R.id.weather_pm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so the TextViews are bound before any callback writes to
        // them.
        getWeather();
    }

    private void getWeather() {
        HttpRequestManager.checkLocalWeather(new OkHttpClientManager.RequestResultCallback<WeatherWrapper>() {
            @Override
            public void onResponse(WeatherWrapper weatherWrapper) {
                // Status "0" counts as success; any other status, like a network error (onError is
                // empty), leaves the screen unchanged without a message.
                if (weatherWrapper != null && weatherWrapper.getStatus().equals("0")) {
                    WeatherWrapper.ResultInfo resultInfo = weatherWrapper.getResult();
                    addressTV.setText(" " + resultInfo.getCity());
                    wenduTV.setText(resultInfo.getTemp());
                    tianqiTV.setText(resultInfo.getWeather());
                    // AQI is shown as the value followed by the quality in parentheses.
                    aqiTV.setText(resultInfo.getAqi().getAqi() + "(" + resultInfo.getAqi().getQuality() + ")");
                    pmTV.setText(resultInfo.getAqi().getPm2_5() + "微克/立方米");
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }
}
