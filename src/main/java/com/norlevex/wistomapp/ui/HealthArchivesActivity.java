/*
 * Edits the user's health profile: sex, height and weight are picked from lists, and eight fitness
 * test values are typed in. onCreate wires the views and calls getUserInfo, which fills the fields
 * from the server. Tapping commit runs getFormParams, which checks the fields in a fixed order and
 * builds the request map, then sends it through HttpRequestManager.updateUserHealthData. On
 * success a PrescriptionDialog leads to UserAdviseActivity. Height and weight sit in their text
 * views with a " cm" or " kg" suffix, which getFormParams strips before sending.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.HealthDataWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.PrescriptionDialog;
import com.norlevex.wistomapp.widget.SelectorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class HealthArchivesActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView sexTV,heightTV,weightTV;
    private EditText vitalCapacityET,grippingPowerET,verticalJumpET,oneLegStandingET,reactionET,sitAndReachET
            ,pushUpET,stepsET;

    /**
     * Option lists for the selector dialogs, built on first use and reused for the life of the
     * activity.
     */
    private ArrayList<String> sexList;
    private ArrayList<String> heightList;
    private ArrayList<String> weightList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_archives);
        sexTV = (TextView) findViewById(R.id.userinfo_sex);
        heightTV = (TextView) findViewById(R.id.userinfo_height);
        weightTV = (TextView) findViewById(R.id.userinfo_weight);
        vitalCapacityET = (EditText) findViewById(R.id.health_vitalCapacity);
        grippingPowerET = (EditText) findViewById(R.id.health_grippingPower);
        verticalJumpET = (EditText) findViewById(R.id.health_verticalJump);
        oneLegStandingET = (EditText) findViewById(R.id.health_oneLegStanding);
        reactionET = (EditText) findViewById(R.id.health_reaction);
        sitAndReachET = (EditText) findViewById(R.id.health_sitAndReach);
        pushUpET = (EditText) findViewById(R.id.health_pushUp);
        stepsET = (EditText) findViewById(R.id.health_steps);

        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.userinfo_commit).setOnClickListener(this);
        sexTV.setOnClickListener(this);
        heightTV.setOnClickListener(this);
        weightTV.setOnClickListener(this);
        getUserInfo();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.userinfo_commit:
                commitUserInfo();
                break;
            case R.id.userinfo_height:
                // Built on the first tap: 60 to 199 cm inclusive, 140 entries, each in the form
                // "170 cm", the format getFormParams depends on.
                if (heightList == null) {
                    heightList = new ArrayList<>();
                    for (int i = 60; i < 200; ++i) {
                        heightList.add(i + " cm");
                    }
                }
                new SelectorDialog(this).builder(heightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String value) {
                        heightTV.setText(value);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_sex:
                if (sexList == null) {
                    sexList = new ArrayList<>();
                    sexList.add("男");
                    sexList.add("女");
                }
                new SelectorDialog(this).builder(sexList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String value) {
                        sexTV.setText(value);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_weight:
                if (weightList == null) {
                    weightList = new ArrayList<>();
                    // Covers 20 to 149 kg inclusive, 130 entries. The " kg" suffix is three
                    // characters long like " cm", which the substring in getFormParams depends on.
                    for (int i = 20; i < 150; ++i) {
                        weightList.add(i + " kg");
                    }
                }
                new SelectorDialog(this).builder(weightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String value) {
                        weightTV.setText(value);
                    }
                }).showDialog();
                break;
        }
    }

    private void getUserInfo() {
        HttpRequestManager.getHealthData(this, new OkHttpClientManager.RequestResultCallback<HealthDataWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(HealthArchivesActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(HealthDataWrapper entity) {
                if (entity.getErrCode() == 0) {
                    HealthDataWrapper.HealthDataEntity data = entity.getObj();
                    // Sex code 1 maps to 男 and any other value maps to 女. On submit the mapping is
                    // reversed to 1 or 2.
                    sexTV.setText(data.getSex() == 1 ? "男" : "女");
                    vitalCapacityET.setText(String.valueOf(data.getVitalCapacity()));
                    grippingPowerET.setText(String.valueOf(data.getGrippingPower()));
                    verticalJumpET.setText(String.valueOf(data.getVerticalJump()));
                    oneLegStandingET.setText(String.valueOf(data.getOneLegStanding()));
                    reactionET.setText(String.valueOf(data.getReaction()));
                    sitAndReachET.setText(String.valueOf(data.getSitAndReach()));
                    pushUpET.setText(String.valueOf(data.getPushUp()));
                    stepsET.setText(String.valueOf(data.getSteps()));
                    // Units are appended in the same format as the selector entries so the values
                    // can be submitted unchanged: a weight printed as 65 shows as "65 kg", and
                    // commit sends back "65".
                    weightTV.setText(data.getWeight() + " kg");
                    heightTV.setText(data.getHeight() + " cm");
                } else {
                    // A non-zero error code shows the server's message and leaves the fields as
                    // laid out.
                    Toast.makeText(HealthArchivesActivity.this, entity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void commitUserInfo() {
        // This first call only validates: it shows a toast and returns null at the first empty
        // field, which stops the commit here. The request below calls getFormParams again to build
        // the map it sends.
        if(getFormParams() == null)
            return;
        // 更新用户健康数据
        HttpRequestManager.updateUserHealthData(this, getFormParams(), new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(HealthArchivesActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity entity) {
                if (entity.getErrCode() == 0) {
                    // Tapping outside does not close the dialog. Its button opens
                    // UserAdviseActivity and finishes this screen, so Back does not return to the
                    // form.
                    new PrescriptionDialog(HealthArchivesActivity.this).builder().setCanceledOnTouchOutside(false)
                            .setSingleButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(HealthArchivesActivity.this, UserAdviseActivity.class));
                                    finish();
                                }
                            }).show();
                } else {
                    Toast.makeText(HealthArchivesActivity.this, entity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Returns the form as string parameters, or null after a toast naming the first missing value.
     * Fields are checked in screen order, from vital capacity down to steps, then height and
     * weight. Values are only trimmed, not checked as numbers.
     */
    private Map<String, String> getFormParams() {
        Map<String, String> params = new HashMap<String, String>();

        String vitalCapacity = vitalCapacityET.getText().toString().trim();
        if("".equals(vitalCapacity)) {
            Toast.makeText(this, "请输入肺活量", Toast.LENGTH_SHORT).show();
            return null;
        }


        params.put("vitalCapacity", vitalCapacity);

        String grippingPower = grippingPowerET.getText().toString().trim();
        if("".equals(grippingPower)) {
            Toast.makeText(this, "请输入握力值", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("grippingPower", grippingPower);

        String verticalJump = verticalJumpET.getText().toString().trim();
        if("".equals(verticalJump)) {
            Toast.makeText(this, "请输入纵跳值", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("verticalJump", verticalJump);

        String oneLegStanding = oneLegStandingET.getText().toString().trim();
        if("".equals(oneLegStanding)) {
            Toast.makeText(this, "请输入闭眼单腿站立值", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("oneLegStanding", oneLegStanding);

        String reaction = reactionET.getText().toString().trim();
        if("".equals(reaction)) {
            Toast.makeText(this, "请输入反应时间", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("reaction", reaction);

        String sitAndReach = sitAndReachET.getText().toString().trim();
        if("".equals(sitAndReach)) {
            Toast.makeText(this, "请输入坐体前屈值", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("sitAndReach", sitAndReach);

        String pushUp = pushUpET.getText().toString().trim();
        if("".equals(pushUp)) {
            Toast.makeText(this, "请输入俯卧撑值", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("pushUp", pushUp);

        String steps = stepsET.getText().toString().trim();
        if("".equals(steps)) {
            Toast.makeText(this, "请输入台阶值", Toast.LENGTH_SHORT).show();
            return null;
        }
        params.put("steps", steps);

        String sex = sexTV.getText().toString().trim();
        // Any text other than 男, including an empty view, is sent as "2".
        params.put("sex", sex.equals("男") ? "1" : "2");
        String weight = weightTV.getText().toString().trim();
        String height = heightTV.getText().toString().trim();

        if(height.equals("")) {
            Toast.makeText(this, "请选择身高", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Drops the three-character " cm" suffix, so "170 cm" becomes "170". This assumes the text
        // was set in that format by the selector or by getUserInfo.
        height = height.substring(0, height.length() - 3);

        if("".equals(weight)) {
            Toast.makeText(this, "请选择体重", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Strips " kg" the same way, so "65 kg" becomes "65".
        weight = weight.substring(0, weight.length() - 3);

        params.put("height", height);
        params.put("weight", weight);
        return params;
    }
}
