/*
 * Wraps an AlertButtonDialog with a fixed title and one button, and appends the unit ml/kg/min to
 * the text passed to setContent.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.view.View;

/**
 * Shows the maximal oxygen uptake (VO2max) measured on a run.
 */
public class Vo2MRTDialog {
    private AlertButtonDialog dialog;

    public Vo2MRTDialog(Context context) {
        dialog = new AlertButtonDialog(context);
    }

    public Vo2MRTDialog builder() {
        // This listener does nothing, so a tap has only whatever effect AlertButtonDialog itself
        // gives it.
        dialog.builder().setTitle("最大摄氧量").setSingleButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return this;
    }

    public Vo2MRTDialog setContent(String vo2Text) {
        dialog.setMsg(vo2Text + " ml/kg/min");
        return this;
    }

    public void show() {
        dialog.show();
    }
}
