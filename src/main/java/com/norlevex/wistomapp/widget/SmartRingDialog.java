/*
 * Builds a dialog anchored to the bottom of the screen, with a content frame whose height scales
 * with the screen width. It closes when a finger lifts above that frame or when the goto text is
 * tapped. The constructor only reads the default display. builder() creates the dialog and views,
 * so it must run before any setter or show call, which all dereference them. The setters return
 * this so they can be chained after builder().
 */
package com.norlevex.wistomapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;

public class SmartRingDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private FrameLayout lLayout_content;
    private TextView gotoTV;

    public SmartRingDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public SmartRingDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_smart_ring_dialog, null);
        // Setting the minimum width to the full display width makes the root span the screen.
        view.setMinimumWidth(display.getWidth());
        lLayout_content = (FrameLayout) view
                .findViewById(R.id.lLayout_content);
        gotoTV = (TextView) view.findViewById(R.id.ring_dialog_goto);
        ViewGroup.LayoutParams params = lLayout_content.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide display gives
        // 1080 * 824 / 1125 = 791 pixels.
        params.height = display.getWidth() * 824 / 1125;
        lLayout_content.setLayoutParams(params);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Anything above the content frame's top edge counts as outside. The check runs
                // only on ACTION_UP, and returning true consumes every touch on the root view.
                int height = lLayout_content.getTop();
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                       dialog.dismiss();
                    }
                }
                return true;
            }
        });
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets pins the window to the lower-left corner.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public SmartRingDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SmartRingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SmartRingDialog setGotoClickListener(final View.OnClickListener gotoClickListener) {
        gotoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs.
                dialog.dismiss();
                gotoClickListener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
