/*
 * Collects nickname, sex, height, weight and birthday through dialogs and writes them into one
 * UserInfoEntity; the next button then requests the login info to get a user id. Each field's
 * TextView serves as both display and input. Tapping it opens a NicknameDialog, SelectorDialog or
 * SelectorDateDialog, whose callback writes the chosen text back into that view. getUserInfo later
 * reads those same texts, checks them in order, parses them and calls
 * HttpRequestManager.getLoginInfo. When errCode is 0, it passes the returned user id to
 * improveAppUserInfo. Both the title back button and the system back key go to LoginStyleActivity.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.LocalActivityManager;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.NicknameDialog;
import com.norlevex.wistomapp.widget.SelectorDateDialog;
import com.norlevex.wistomapp.widget.SelectorDialog;

import java.util.ArrayList;

import okhttp3.Request;

/**
 *  完善信息
 */
public class NickNameActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView userNameTV;
    private TextView sexTV;
    private TextView heightTV;
    private TextView weightTV;
    private TextView birthdayTV;

    /**
     * Receives the values read by getUserInfo. It is created once in onCreate, so values written
     * by an earlier attempt stay on it.
     */
    private UserInfoWrapper.UserInfoEntity userInfoEntity;
    /**
     * Picker option lists are built on first use in onClick and reused by later dialogs.
     */
    private ArrayList<String> heightList;
    private ArrayList<String> weightList;
    private ArrayList<String> sexList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        userInfoEntity = new UserInfoWrapper().new UserInfoEntity();

        userNameTV = (TextView) findViewById(R.id.userinfo_name);
        sexTV = (TextView) findViewById(R.id.userinfo_sex);
        heightTV = (TextView) findViewById(R.id.userinfo_height);
        weightTV = (TextView) findViewById(R.id.userinfo_weight);
        birthdayTV = (TextView) findViewById(R.id.userinfo_birth);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.infomation_next).setOnClickListener(this);
        userNameTV.setOnClickListener(this);
        sexTV.setOnClickListener(this);
        heightTV.setOnClickListener(this);
        weightTV.setOnClickListener(this);
        birthdayTV.setOnClickListener(this);
    }

    /**
     * Checks the fields in screen order and stops at the first empty one with a toast. Fields
     * checked before that one have already been written into userInfoEntity.
     */
    private void getUserInfo() {
        String name = userNameTV.getText().toString().trim();
        if(name.equals("")){
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        userInfoEntity.setNickName(name);

        String sex = sexTV.getText().toString().trim();
        if(sex.equals("")){
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }
        // The first entry of sexList maps to 1; any other non-empty text, including the second
        // entry, maps to 2.
        if(sex.equals("男")){
            userInfoEntity.setSex(1);
        }else{
            userInfoEntity.setSex(2);
        }

        String height = heightTV.getText().toString().trim();
        if(height.equals("")){
            Toast.makeText(this, "请选择身高", Toast.LENGTH_SHORT).show();
            return;
        }
        // Height text from heightList is a number plus a three-character suffix, so dropping the
        // last three characters leaves the number. Example: "170 cm" has length 6, substring(0, 3)
        // gives "170", and setHeight receives 170.
        userInfoEntity.setHeight(Integer.valueOf(height.substring(0, height.length()-3)));

        String weight = weightTV.getText().toString().trim();
        if(weight.equals("")){
            Toast.makeText(this, "请选择体重", Toast.LENGTH_SHORT).show();
            return;
        }
        // Weight uses the same trim. Example: "65 kg" has length 5, and substring(0, 2) gives
        // "65". Only text in the picker's format parses; other text makes Integer.valueOf throw
        // NumberFormatException.
        userInfoEntity.setWeight(Integer.valueOf(weight.substring(0, weight.length()-3)));

        String birth = birthdayTV.getText().toString().trim();
        if(birth.equals("")){
            Toast.makeText(this, "生日不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The birthday is stored exactly as SelectorDateDialog formatted it.
        userInfoEntity.setBirth(birth);

        // The user id passed to improveAppUserInfo comes from this response, so that call runs
        // only after the request returns with errCode 0.
        HttpRequestManager.getLoginInfo(this, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(NickNameActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(UserInfoWrapper response) {
                if(response.getErrCode()==0){
                    String userId = String.valueOf(response.getObj().getUserId());
                    improveAppUserInfo(userId);
                }else{
                    Toast.makeText(NickNameActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void improveAppUserInfo(String userId) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the next button and the five field views registered in onCreate.
        switch (v.getId()){
            case R.id.infomation_next:
                getUserInfo();
                break;
            case R.id.userinfo_name:
                new NicknameDialog(this).builder().setInputTypeText().setNickNameListener(new NicknameDialog.NickNameListener() {
                    @Override
                    public void getNickname(String nickname) {
                        userNameTV.setText(nickname);
                    }
                }).show();
                break;
            case R.id.userinfo_sex:
                if(sexList==null){
                    sexList = new ArrayList<>();
                    sexList.add("男");
                    sexList.add("女");
                }
                new SelectorDialog(this).builder(sexList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String data) {
                        sexTV.setText(data);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_height:
                if(heightList==null){
                    heightList = new ArrayList<>();
                    // Heights offered run from 60 to 199 cm.
                    for(int i=60; i<200; i++){
                        heightList.add(i+" cm");
                    }
                }
                new SelectorDialog(this).builder(heightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String data) {
                        heightTV.setText(data);
                    }
                }).showDialog();
                break;
            case R.id.userinfo_weight:
                if(weightList==null){
                    weightList = new ArrayList<>();
                    // Weights offered run from 20 to 149 kg.
                    for(int i=20; i<150; i++){
                        weightList.add(i+" kg");
                    }
                }
                new SelectorDialog(this).builder(weightList).setLessonSelectedListener(new SelectorDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String data) {
                        weightTV.setText(data);
                    }
                }).showDialog();

                break;
            case R.id.userinfo_birth:

                new SelectorDateDialog(this).builder().setLessonSelectedListener(new SelectorDateDialog.OnSelectedListener() {
                    @Override
                    public void onSelectedListener(String data) {
                        birthdayTV.setText(data);
                    }
                }).showDialog();
                break;
        }

    }

    /**
     * Overridden so the back key takes the same path as the title back button instead of just
     * closing this screen.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * No finish() is called here: LoginStyleActivity is started first, and only then is
     * clearOthers called with that activity's name.
     */
    private void back() {
        Intent intent = new Intent(this, LoginStyleActivity.class);
        startActivity(intent);
        LocalActivityManager.getInstance().clearOthers("LoginStyleActivity");
    }
}
