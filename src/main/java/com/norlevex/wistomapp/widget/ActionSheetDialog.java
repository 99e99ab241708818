/*
 * Collects choices with addSheetItem and turns them into rows inside a dialog anchored to the
 * bottom of the screen. builder() must run before anything else, because it inflates the layout
 * and creates the dialog that every setter and show method uses. setSheetItems rebuilds the rows
 * from the list each time it runs. A tap on a row dismisses the dialog before calling that item's
 * listener with the row's number.
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of choices with a cancel button under them. A tap on a choice closes the sheet and
 * reports the choice's 1-based place. setSheetItems() lays the added choices out and showDialog()
 * shows the sheet; show() does both.
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView titleTV;
    private LinearLayout contentLL;
    private List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        titleTV = (TextView) view.findViewById(R.id.action_sheet_title);
        contentLL = (LinearLayout) view.findViewById(R.id.action_sheet_content);
        view.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only closes the sheet, and no item listener is told about it.
                dialog.dismiss();
            }
        });
        dialog = sheet(context, view);
        return this;
    }

    /**
     * A dialog across the bottom of the screen holding the given view.
     */
    static Dialog sheet(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity, full width and wrap height make the dialog sit as a strip across the
        // foot of the screen.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Package-private so that subclasses in this package, such as ActionWaysDialog, can set a
     * fixed title.
     */
    void setTitle(String title) {
        titleTV.setText(title);
        titleTV.setVisibility(View.VISIBLE);
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    public void setSheetItems() {
        // Clearing first lets the rows be rebuilt after more items are added without any row
        // appearing twice.
        contentLL.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            // Rows are numbered from 1, so with three items the second row reports 2.
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            // A 1 px grey divider goes between rows and never above the first row.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#dddddd"));
                contentLL.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(17);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor(item.color.value));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is already dismissed by the time the item's listener runs.
                    dialog.dismiss();
                    item.listener.onClick(which);
                }
            });
            contentLL.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 45));
        }
    }

    /**
     * Shows the rows as setSheetItems last laid them out, so items added since then do not appear
     * until it runs again.
     */
    public void showDialog() {
        dialog.show();
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * Each value is a hex colour string that Color.parseColor turns into the row's text colour.
     */
    public enum SheetItemColor {
        Black("#333333"), Blue("#037BFF");

        private String value;

        SheetItemColor(String value) {
            this.value = value;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
