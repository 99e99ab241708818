/*
 * Implements drawItem for text. The base picker passes each visible item's distance from the
 * middle, measured in item lengths, and the text size and colour are interpolated from that
 * distance.
 */
package com.norlevex.wistomapp.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Text picker: the selected entry is drawn large and dark, its neighbours smaller and grey.
 */
public class StringScrollPicker extends ScrollPickerView<CharSequence> {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final float maxTextSize;
    private final float minTextSize;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        maxTextSize = DisplayUtil.sp2px(context, 22);
        minTextSize = DisplayUtil.sp2px(context, 15);
    }

    @Override
    protected void drawItem(Canvas canvas, CharSequence item, float distance, float center) {
        // The distance is capped at one item, so every item one or more slots away gets 15sp and
        // the lightest grey. A distance of 0.5 gives 18.5sp.
        float f = Math.min(1f, Math.abs(distance));
        paint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * f);
        paint.setColor((Integer) evaluator.evaluate(f, Color.parseColor("#333333"), Color.parseColor("#999999")));
        float x = isHorizontal() ? center : getWidth() / 2f;
        float y = isHorizontal() ? getHeight() / 2f : center;
        Paint.FontMetrics fm = paint.getFontMetrics();
        String text = item.toString();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline far
        // enough to centre the glyphs on the slot's centre.
        canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, paint);
    }
}
