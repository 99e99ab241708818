/*
 * Collects a new user's height, weight and birth date on one screen and passes them to the next
 * registration step. A user-info entity arrives in the launching intent under the key
 * "userInfoEntity". The sliding rulers and the date picker write into it through change listeners,
 * and the next button sends that same entity on to FavoriteSportsActivity under the same key.
 * Separate click handling opens chooser dialogs for sex, height, weight, birthday and nickname,
 * and shows each pick in a text view.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.NicknameDialog;
import com.norlevex.wistomapp.widget.SelectorDateDialog;
import com.norlevex.wistomapp.widget.SelectorDialog;
import com.norlevex.wistomapp.widget.SlidingRuleView;
import com.norlevex.wistomapp.widget.wheelpicker.widgets.CustomPicker;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;

public class RegisterInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * These views only display the choices made in the onClick dialogs; those dialogs write to the
     * views and never to the entity.
     */
    private TextView userNameTV, sexTV, heightTV, weightTV, birthdayTV;
    private SlidingRuleView heightSRV, weightSRV;
    /**
     * Option lists for the selector dialogs, built on first use in onClick and reused on later
     * taps.
     */
    private ArrayList<String> sexList, heightList, weightList;
    private CustomPicker datePicker;
    /**
     * Shared by all the listeners below: each ruler or date change is written straight into it,
     * and the next button sends this object on.
     */
    private UserInfoWrapper.UserInfoEntity userInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info);

        // Read back as the Serializable stored under "userInfoEntity". The listeners below call
        // setters on it, so the launching intent must carry it.
        userInfoEntity = (UserInfoWrapper.UserInfoEntity) getIntent().getSerializableExtra("userInfoEntity");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        heightSRV = (SlidingRuleView) findViewById(R.id.register_info_height);
        // Starting positions are 170 on the height ruler, 70 on the weight ruler, and year 1985,
        // month 8, day 8 on the picker. These are set before any listener is attached.
        heightSRV.setCurrentNum(170);
        weightSRV = (SlidingRuleView) findViewById(R.id.register_info_weight);
        weightSRV.setCurrentNum(70);
        datePicker = (CustomPicker) findViewById(R.id.dialog_datepicker_cur);
        datePicker.setSelectedYear(1985);
        datePicker.setSelectedMonth(8);
        datePicker.setSelectedDay(8);

        heightSRV.setValueChangeListener(new SlidingRuleView.ValueChangeListener() {
            @Override
            public void valueChange(int num) {
                userInfoEntity.setHeight(num);
            }
        });

        weightSRV.setValueChangeListener(new SlidingRuleView.ValueChangeListener() {
            @Override
            public void valueChange(int num) {
                userInfoEntity.setWeight(num);
            }
        });

        datePicker.setOnDateSelectedListener(new CustomPicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(CustomPicker picker, Date date) {
                // Built by plain concatenation with no zero padding, so year 1985, month 8 and day
                // 8 become "1985-8-8".
                String dateS = picker.getCurrentYear() + "-" + picker.getCurrentMonth() + "-" + picker.getCurrentDay();
                userInfoEntity.setBirth(dateS);
            }
        });
        findViewById(R.id.infomation_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the entity under the same key it arrived with, so the next screen can read
                // it the same way.
                startActivity(new Intent(RegisterInfoActivity.this, FavoriteSportsActivity.class).putExtra("userInfoEntity", userInfoEntity));
            }
        });
    }

    private void getUserInfo() {
        String userName = userNameTV.getText().toString().trim();
        if (userName.equals("")) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfoEntity.setNickName(userName);
        String sex = sexTV.getText().toString().trim();
        if (sex.equals("")) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (sex.equals("男")) {
                userInfoEntity.setSex(1);
            } else {
                userInfoEntity.setSex(2);
            }
        }
        String height = heightTV.getText().toString().trim();
        if (height.equals("")) {
            Toast.makeText(this, "请选择身高", Toast.LENGTH_SHORT).show();
            return;
        }
        int tempHeight = Integer.valueOf(height.substring(0, height.length() - 3));
        userInfoEntity.setHeight(tempHeight);
        String weight = weightTV.getText().toString().trim();
        if (weight.equals("")) {
            Toast.makeText(this, "请选择体重", Toast.LENGTH_SHORT).show();
            return;
        }
        int tempWeight = Integer.valueOf(weight.substring(0, weight.length() - 3));
        userInfoEntity.setWeight(tempWeight);
        String birthday = birthdayTV.getText().toString().trim();
        if (birthday.equals("")) {
            Toast.makeText(this, "生日不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfoEntity.setBirth(birthday);
        HttpRequestManager.getLoginInfo(this, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RegisterInfoActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(UserInfoWrapper response) {
                if (response.getErrCode() == 0) {
                    int userID = response.getObj().getUserId();
                    improveAppUserInfo(String.valueOf(userID));
                } else {
                    Toast.makeText(RegisterInfoActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id. Each case opens a new dialog, and a pick writes the
        // chosen string into the matching text view.
        switch (view.getId()) {
            case R.id.userinfo_sex:
                // Built only once; later taps reuse the same two-entry list.
                if (sexList == null) {
                    sexList = new ArrayList<>();
                    sexList.add("男");
                    sexList.add("女");
                }
                new SelectorDialog(this).builder(sexList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String selected) {
                        sexTV.setText(selected);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_height:
                if (heightList == null) {
                    heightList = new ArrayList<>();
                    // Heights from 60 to 199, which is 140 entries, each as text with a " cm"
                    // suffix, for example "170 cm".
                    for (int i = 60; i < 200; i++) {
                        heightList.add(i + " cm");
                    }
                }
                new SelectorDialog(this).builder(heightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String selected) {
                        heightTV.setText(selected);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_weight:
                if (weightList == null) {
                    weightList = new ArrayList<>();
                    // Weights from 20 to 149, which is 130 entries, each with a " kg" suffix, for
                    // example "70 kg".
                    for (int i = 20; i < 150; i++) {
                        weightList.add(i + " kg");
                    }
                }
                new SelectorDialog(this).builder(weightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String selected) {
                        weightTV.setText(selected);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_birth:
                // The date dialog is built without a list, and the string it returns goes into the
                // birthday view unchanged.
                new SelectorDateDialog(this).builder().setLessonSelectedListener(new SelectorDateDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String selected) {
                        birthdayTV.setText(selected);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_name:
                // The nickname dialog takes plain text input, and the entered name is shown in the
                // nickname view.
                new NicknameDialog(this).builder().setInputTypeText().setNickNameListener(new NicknameDialog.NickNameListener() {
                    @Override
                    public void getNickname(String userName) {
                        userNameTV.setText(userName);
                    }
                }).show();
                break;
        }
    }

    private void improveAppUserInfo(String userId) {
    }
}
