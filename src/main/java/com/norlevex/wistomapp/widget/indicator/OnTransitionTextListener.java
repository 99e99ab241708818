package com.norlevex.wistomapp.widget.indicator;

import android.animation.ArgbEvaluator;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Blends a text tab between the unselected and the selected colour and size as it becomes the
 * selected one. Sizes are in sp.
 */
public class OnTransitionTextListener {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int selectColor;
    private int unSelectColor;
    private float selectSize = -1;
    private float unSelectSize = -1;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    /**
     * selectPercent is 1 for the selected tab, 0 for the others, in between while paging.
     */
    void onTransition(View tab, float selectPercent) {
        if (!(tab instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) tab;
        textView.setTextColor((Integer) evaluator.evaluate(selectPercent, unSelectColor, selectColor));
        if (selectSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }
}
