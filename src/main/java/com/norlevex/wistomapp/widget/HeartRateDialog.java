/*
 * Shows a dialog with two controls: a back view that only closes it, and a commit view that starts
 * HeartRateActivity for a result and then closes it. As with the other dialogs, the constructor
 * only stores the context and default display. builder() must be called before any setter or
 * show(), because it creates the Dialog, wires both clicks and sizes the panel. The setters return
 * this for chaining.
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.ui.HeartRateActivity;

public class HeartRateDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private Display display;
    private TextView commitTV;

    private SingUpCallBack singUpCallBack;

    public interface SingUpCallBack {
        public void getSignUpInfo(String telephone, String activateCode);
    }

    public HeartRateDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.display = display;
    }

    @SuppressLint("InflateParams")
    public HeartRateDialog builder() { // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_heart_rate, null);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        // The back control just dismisses; it starts nothing and returns no result.
        view.findViewById(R.id.weather_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The context is cast to Activity, so this dialog must be built with an Activity context.
        // The result is delivered to that activity's onActivityResult with request code 3. The
        // activity is started first and the dialog is dismissed after.
        view.findViewById(R.id.sign_up_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).startActivityForResult(new Intent(context,HeartRateActivity.class),3);
                dialog.dismiss();
            }
        });


        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        int width = (int) (display.getWidth() * 0.8);
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void disMissDialog() {
        dialog.dismiss();
    }

    public HeartRateDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public HeartRateDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public HeartRateDialog setSingleButton(SingUpCallBack singUpCallBack) {
        this.singUpCallBack = singUpCallBack;
        return this;
    }

    public void show() {
        dialog.show();
    }

}
