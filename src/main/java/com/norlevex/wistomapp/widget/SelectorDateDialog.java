/*
 * Builds a bottom sheet dialog with a wheel date picker and reports the picked date to a listener
 * as a hyphen-joined string. The constructor only stores the context and the default display.
 * builder() inflates the layout, wires cancel, confirm and tap-above-content dismissal, and
 * creates the dialog, so it must run before showDialog. builder() and setLessonSelectedListener
 * return this, so the calls can be chained.
 */
package com.norlevex.wistomapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.widget.wheelpicker.widgets.WheelDatePicker;

/**
 * description：时间滚轮
 */

public class SelectorDateDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;
    private WheelDatePicker wheelPicker;

    private TextView cancleTV;
    private TextView sureTV;
    private TextView currentDateTV;

    private Display display;

    private OnSelectedListener onDatePickerSelectedListener;

    public SelectorDateDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public SelectorDateDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_date_selector, null);

        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件

        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        cancleTV = (TextView) view.findViewById(R.id.dialog_add_lesson_cancle);
        sureTV = (TextView) view.findViewById(R.id.dialog_add_lesson_sure);
        wheelPicker = (WheelDatePicker) view.findViewById(R.id.dialog_datepicker_cur);

        //取消
        cancleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //确定
        sureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. After that the listener, if set, receives the
                // picker's current year, month and day joined with hyphens, in the form the picker
                // returns them.
                dialog.dismiss();
                if (onDatePickerSelectedListener != null) {
                    String selectorDate = wheelPicker.getCurrentYear() + "-" + wheelPicker.getCurrentMonth() + "-" + wheelPicker.getCurrentDay();
                    onDatePickerSelectedListener.onSelectedListener(selectorDate);
                }

            }
        });

        //点击内容区域上方时消失
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch released above the content's top edge closes the dialog. Returning true
                // consumes every touch that reaches the root view.
                int height = lLayout_content.getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getY() < height) {
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });


        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero offsets pins the sheet to the bottom edge, and the root's
        // minimum width of the screen width stretches it across.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public SelectorDateDialog setLessonSelectedListener(OnSelectedListener onDatePickerSelectedListener) {
        this.onDatePickerSelectedListener = onDatePickerSelectedListener;
        return this;
    }

    /**
     * Shows the dialog created by builder(); without builder() the field is still null.
     */
    public void showDialog() {
        dialog.show();
    }

    public interface OnSelectedListener {
        void onSelectedListener(String selectedValue);
    }
}
