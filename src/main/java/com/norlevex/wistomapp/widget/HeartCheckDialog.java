/*
 * Builds a modal choice dialog with two tappable frames, one with a column id and one with a
 * camera id, and each tap closes the dialog before it reaches a caller-supplied listener. The
 * constructor only records the context and its default display. builder() must run next, because
 * it inflates the layout, creates the Dialog and sizes its panel, and every other method uses the
 * dialog or views it sets. The setters return this, so they can be chained before show().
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

import com.norlevex.wistomapp.R;

public class HeartCheckDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private FrameLayout columFL;
    private FrameLayout cameraFL;
    private Display display;

    public HeartCheckDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.display = display;
    }

    @SuppressLint("InflateParams")
    public HeartCheckDialog builder() { // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_heart_check, null);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        columFL = (FrameLayout) view.findViewById(R.id.heart_check_column);
        cameraFL = (FrameLayout) view.findViewById(R.id.heart_check_camera);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void disMissDialog() {
        dialog.dismiss();
    }

    public HeartCheckDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public HeartCheckDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public HeartCheckDialog setColumListener(
            final View.OnClickListener nickListener) {
        // Dismiss runs before the caller's listener, so the listener can open another screen or
        // dialog without this one still showing on top.
        columFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                nickListener.onClick(v);
            }
        });
        return this;
    }

    public HeartCheckDialog setCameraListener(
            final View.OnClickListener nickListener) {
        // Same order as the column frame: dismiss first, then forward the clicked view to the
        // caller.
        cameraFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                nickListener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

}
