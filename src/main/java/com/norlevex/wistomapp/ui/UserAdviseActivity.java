/*
 * Shows the user's health report. On open it requests the report, and when the response carries
 * error code 0 it fills the BMI gauge, the BMI tip and quality text, and the VO2 value with its
 * comment. A failed request or a nonzero code leaves the views as the layout set them.
 */
package com.norlevex.wistomapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.HealthReportWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.NewBmiView;

import okhttp3.Request;

public class UserAdviseActivity extends BaseFragmentActivity {
    private TextView adviseTV;
    private NewBmiView newBmiView;
    private TextView valueTV, constitutionTV, commentTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_advise);
        newBmiView = (NewBmiView) findViewById(R.id.user_advice_bmivalue);
        valueTV = (TextView) findViewById(R.id.user_advice_value);
        adviseTV = (TextView) findViewById(R.id.user_advice_content);
        commentTV = (TextView) findViewById(R.id.user_advice_comment);
        constitutionTV = (TextView) findViewById(R.id.user_advice_constitution);

        findViewById(R.id.title_back_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after every view is looked up, because the response handler writes to all of them.
        giveBindDevice();
    }

    private void giveBindDevice() {
        HttpRequestManager.getHealthReport(this,
                new OkHttpClientManager.RequestResultCallback<HealthReportWrapper>() {
                    @Override
                    public void onResponse(HealthReportWrapper response) {
                        // Any nonzero error code is ignored without a message.
                        if (response.getErrCode() == 0) {
                            // A VO2 of -1 is shown as "0" with an empty comment instead of a
                            // formatted value.
                            if (response.getObj().getVo2() == -1) {
                                commentTV.setText("");
                                valueTV.setText("0");
                            } else {
                                commentTV.setText(response.getObj().getVo2Quality());
                                // Any other value is passed to DisplayUtil.getDiceNumberString
                                // with 1 as its second argument.
                                valueTV.setText(DisplayUtil.getDiceNumberString(
                                        response.getObj().getVo2(), 1));
                            }
                            newBmiView.setBmi(response.getObj().getBmi());
                            adviseTV.setText(response.getObj().getHealthTip().getBmiTip());
                            constitutionTV.setText(response.getObj().getBmiQuality());
                        }
                    }

                    @Override
                    public void onError(Request request, Exception exception) {
                    }
                });
    }
}
