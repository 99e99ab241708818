package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.view.View;

/**
 * Tip shown during a run, with "继续运动" and "结束运动". Each closes the dialog and then calls its
 * listener.
 */
public class RunningTipsDialog {
    private AlertButtonDialog dialog;

    public RunningTipsDialog(Context context) {
        dialog = new AlertButtonDialog(context);
    }

    public RunningTipsDialog builder() {
        dialog.builder().setTitle("提示");
        return this;
    }

    public RunningTipsDialog setColumListener(View.OnClickListener listener) {
        dialog.setNegativeButton("继续运动", listener);
        return this;
    }

    public RunningTipsDialog setCameraListener(View.OnClickListener listener) {
        dialog.setPositiveButton("结束运动", listener);
        return this;
    }

    public RunningTipsDialog setTipsContent(String content) {
        dialog.setMsg(content);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
