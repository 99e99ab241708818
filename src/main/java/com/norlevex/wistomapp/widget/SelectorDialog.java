/*
 * Builds a dialog around a StringScrollPicker filled with the given strings. builder creates the
 * Dialog, so it must run before showDialog. The confirm button maps the picker's selected index
 * back into the same list and passes that string to the listener.
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norlevex.wistomapp.R;

import java.util.ArrayList;

/**
 * Bottom sheet with a wheel of strings; "确定" closes it and reports the entry in the middle.
 */
public class SelectorDialog {
    private Context context;
    private Dialog dialog;
    private OnSelectedListener onSelectedListener;

    public SelectorDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public SelectorDialog builder(final ArrayList<String> data) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_selector, null);
        final StringScrollPicker picker = (StringScrollPicker) view.findViewById(R.id.selector_picker);
        picker.setData(data);
        view.findViewById(R.id.selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the listener is not called.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.selector_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The list is the same one given to the picker, so the index lines up with it. The
                // empty check avoids calling get on an empty list, where the picker still reports
                // 0.
                if (onSelectedListener != null && !data.isEmpty()) {
                    onSelectedListener.onSelectedListener(data.get(picker.getSelectedPosition()));
                }
            }
        });
        dialog = ActionSheetDialog.sheet(context, view);
        return this;
    }

    public SelectorDialog setLessonSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnSelectedListener {
        void onSelectedListener(String selected);
    }
}
