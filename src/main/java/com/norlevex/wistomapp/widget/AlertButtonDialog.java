/*
 * builder() inflates the layout, keeps its title, message, button and divider views, and wraps it
 * in a centred card dialog. The setters then fill those views, and show() displays the dialog.
 * Each button set through bind becomes visible with a handler that dismisses first and then calls
 * the listener. The divider appears once both buttons are visible.
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlevex.wistomapp.R;

/**
 * Message dialog with a title, a message and one or two buttons. Every button closes the dialog
 * and then calls its listener. Call builder() before any setter.
 */
public class AlertButtonDialog {
    private Context context;
    private Dialog dialog;
    private TextView titleTV;
    private TextView msgTV;
    private TextView negTV;
    private TextView posTV;
    private View lineV;

    public AlertButtonDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public AlertButtonDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_button, null);
        titleTV = (TextView) view.findViewById(R.id.alert_button_title);
        msgTV = (TextView) view.findViewById(R.id.alert_button_msg);
        negTV = (TextView) view.findViewById(R.id.alert_button_neg);
        posTV = (TextView) view.findViewById(R.id.alert_button_pos);
        lineV = view.findViewById(R.id.alert_button_line);
        dialog = card(context, view);
        return this;
    }

    /**
     * A centred dialog 80% of the screen wide holding the given view.
     */
    static Dialog card(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The width is 80% of the display width, truncated, so a 1080 px display gives 864 px. The
        // height follows the content.
        dialog.getWindow().setLayout((int) (wm.getDefaultDisplay().getWidth() * 0.8),
                WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public AlertButtonDialog setTitle(String title) {
        titleTV.setText(title);
        // The title appears only when it is set; without setTitle it keeps the visibility the
        // layout gives it.
        titleTV.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertButtonDialog setMsg(String msg) {
        msgTV.setText(msg);
        return this;
    }

    public AlertButtonDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(posTV, text, listener);
        return this;
    }

    public AlertButtonDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negTV, text, listener);
        return this;
    }

    /**
     * One button reading "确定".
     */
    public AlertButtonDialog setSingleButton(View.OnClickListener listener) {
        // Only the positive button is used, so the divider stays hidden unless setNegativeButton
        // is also called.
        bind(posTV, "确定", listener);
        return this;
    }

    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, whatever the listener then does.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        // This check runs after each bind, so the divider appears whichever button is set first,
        // and nothing here hides it again.
        if (negTV.getVisibility() == View.VISIBLE && posTV.getVisibility() == View.VISIBLE) {
            lineV.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        dialog.show();
    }
}
