/*
 * Shows a two-page advice dialog. The first page holds the park name from GlobalVariable, the
 * user's age and one of three fixed advice texts chosen by age band. Next and back swap the two
 * pages, and close dismisses. When the cached user info has age 0, builder() requests the login
 * info instead; the reply is written into GlobalVariable.userInfoEntity and fills in the age line
 * later. The constructor only stores context and display, and builder() must run before show().
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;

import okhttp3.Request;

public class MusicAdviseDialog {
    private Context context;
    private Dialog dialog;
    private FrameLayout lLayout_bg;
    private Display display;
    private TextView parkName;
    private TextView adviceAge;
    private TextView adviceContent;
    private LinearLayout firstLL;
    private LinearLayout secondLL;

    public MusicAdviseDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.display = display;
    }

    @SuppressLint("InflateParams")
    public MusicAdviseDialog builder() { // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_dialog_music_advise, null);
        lLayout_bg = (FrameLayout) view.findViewById(R.id.lLayout_bg);
        parkName = (TextView) view.findViewById(R.id.dialog_park);
        adviceAge = (TextView) view.findViewById(R.id.dialog_age);
        adviceContent = (TextView) view.findViewById(R.id.dialog_advise);
        firstLL = (LinearLayout) view.findViewById(R.id.dialog_advise_first);
        secondLL = (LinearLayout) view.findViewById(R.id.dialog_advise_second);
        parkName.setText(GlobalVariable.PARKNAME);
        int age = GlobalVariable.userInfoEntity.getAge();
        // Age 0 is treated as not yet known. The age label is filled later by getUserInfo's
        // callback. Because 0 falls in none of the bands below, no advice text is set on this
        // path.
        if (age == 0) {
            getUserInfo();
        } else {
            adviceAge.setText("您的年龄是" +age+ "岁，建议您：");
        }
        // The bands are inclusive: 6–24 uses content1, 25–39 uses content2 and 40–80 uses
        // content3. For example, age 30 picks content2, while ages under 6 or over 80 keep the
        // advice text from the layout.
        if (age >= 6 && age <= 24) {
            adviceContent.setText(content1);
        } else if (age >= 25 && age <= 39) {
            adviceContent.setText(content2);
        } else if (age >= 40 && age <= 80) {
            adviceContent.setText(content3);
        }

        view.findViewById(R.id.dialog_advise_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_advise_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE rather than INVISIBLE, so the hidden page takes no space; back reverses the
                // swap.
                firstLL.setVisibility(View.GONE);
                secondLL.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.dialog_advise_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLL.setVisibility(View.VISIBLE);
                secondLL.setVisibility(View.GONE);
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), (int) (display.getHeight() * 0.6)));

        return this;
    }

    /**
     * Only errCode 0 updates the global user cache and the age label. onError does nothing, so a
     * failed request leaves both as they were.
     */
    private void getUserInfo(){
        HttpRequestManager.getLoginInfo(context, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onResponse(UserInfoWrapper response) {
                if (response.getErrCode() == 0) {
                    GlobalVariable.userInfoEntity = response.getObj();
                    adviceAge.setText("您的年龄是" +response.getObj().getAge()+ "岁，建议您：");
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }
    /**
     * Field initializers run when the object is constructed, so these three texts are set before
     * builder() reads them. They differ only in their second line.
     */
    private String content1 = "热身方式:手、腰、腿部进行活动\n" +
            "健走的步态与步幅：110-130步/分\n" +
            "跑步的步态与步幅：150-180步/分\n" +
            "健身后的舒缓方法；慢跑、走和放松操";
    private String content2 = "热身方式:手、腰、腿部进行活动\n" +
            "健走的步态与步幅：110-123步/分\n" +
            "跑步的步态与步幅：150-180步/分\n" +
            "健身后的舒缓方法；慢跑、走和放松操";
    private String content3 = "热身方式:手、腰、腿部进行活动\n" +
            "健走的步态与步幅：110-121步/分\n" +
            "跑步的步态与步幅：150-180步/分\n" +
            "健身后的舒缓方法；慢跑、走和放松操";

    public void show() {
        dialog.show();
    }

}
