/*
 * Wraps a Dialog that reports a submission result and offers a camera button. Callers construct
 * it, call builder() to inflate the layout and create the dialog, chain the setters, and then call
 * show(). Every setter and show() use objects made in builder(), so builder() must be called
 * first. The layout's defaults stand for success; setResult(false) swaps in the failure text and
 * image.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;

/**
 * 上报结果对话框
 */
public class EqpReportDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private Display display;
    private TextView titleTV;
    private TextView contentTV;
    private FrameLayout cameraFL;
    private ImageView resultIV;

    public EqpReportDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display is kept only to size the dialog's width in builder().
        display = windowManager.getDefaultDisplay();
    }

    @SuppressLint("InflateParams")
    public EqpReportDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_eqp_report, null);

        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleTV = (TextView) view.findViewById(R.id.eqp_report_result_title);
        contentTV = (TextView) view.findViewById(R.id.eqp_report_result_content);
        resultIV = (ImageView) view.findViewById(R.id.eqp_report_result);
        cameraFL = (FrameLayout) view.findViewById(R.id.heart_check_camera);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // The content is 80% of the display width, for example 864 px on a 1080 px display, with
        // its height wrapping its content.
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void disMissDialog() {
        dialog.dismiss();
    }

    public EqpReportDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public EqpReportDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public EqpReportDialog setCameraListener(final View.OnClickListener nickListener) {
        cameraFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the caller's listener runs; with a null listener the
                // click only closes it.
                dialog.dismiss();
                if (nickListener != null) {
                    nickListener.onClick(v);
                }
            }
        });
        return this;
    }

    public EqpReportDialog setResult(boolean isSuccess) {
        // A true result leaves the texts and image from the layout unchanged.
        if (!isSuccess) {
            titleTV.setText("提交失败");
            contentTV.setText("您可以尝试重新提交！");
            resultIV.setImageResource(R.mipmap.eqp_report_failed);
        }
        return this;
    }

    public void show() {
        dialog.show();
    }
}
