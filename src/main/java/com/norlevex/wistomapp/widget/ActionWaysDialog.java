package com.norlevex.wistomapp.widget;

import android.content.Context;

/**
 * The action sheet, titled for choosing a trail.
 */
public class ActionWaysDialog extends ActionSheetDialog {

    public ActionWaysDialog(Context context) {
        super(context);
    }

    @Override
    public ActionWaysDialog builder() {
        super.builder();
        setTitle("选择步道");
        return this;
    }
}
