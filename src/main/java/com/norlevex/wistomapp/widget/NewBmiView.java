/*
 * onDraw builds the gauge from fixed tables of limits, names and colours. It maps BMI linearly
 * onto the width left inside a 16 dp padding on each side. setBmi stores the value and requests a
 * redraw.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * BMI gauge: a bar from BMI 10 to 40 in four bands (偏瘦 below 18.5, 正常 to 24, 偏胖 to 28,
 * 肥胖 above), the band limits below it and a marker with the value above it.
 */
public class NewBmiView extends View {
    private static final float LOW = 10f;
    private static final float HIGH = 40f;
    /**
     * LIMITS has one more entry than NAMES and COLORS, and band i runs from LIMITS[i] to LIMITS[i
     * + 1].
     */
    private static final float[] LIMITS = {LOW, 18.5f, 24f, 28f, HIGH};
    private static final String[] NAMES = {"偏瘦", "正常", "偏胖", "肥胖"};
    private static final int[] COLORS = {Color.parseColor("#5AB2F7"), Color.parseColor("#4CD384"),
            Color.parseColor("#F6B53F"), Color.parseColor("#F0625A")};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path marker = new Path();
    private double bmi;

    public NewBmiView(Context context) {
        this(context, null);
    }

    public NewBmiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtil.sp2px(context, 12));
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = DisplayUtil.dip2px(getContext(), 16);
        float w = getWidth() - 2 * pad, h = getHeight();
        float barTop = h * 0.4f, barBottom = h * 0.55f;
        for (int i = 0; i < NAMES.length; i++) {
            // Linear over the 30-unit range: with an inner width of 300 px, 18.5 lands 85 px and
            // 24 lands 140 px past the padding.
            float l = pad + w * (LIMITS[i] - LOW) / (HIGH - LOW);
            float r = pad + w * (LIMITS[i + 1] - LOW) / (HIGH - LOW);
            paint.setColor(COLORS[i]);
            canvas.drawRect(l, barTop, r, barBottom, paint);
            // The band name is drawn in the band colour, and the grey set next applies only to the
            // limit label.
            canvas.drawText(NAMES[i], (l + r) / 2, h * 0.95f, paint);
            paint.setColor(Color.parseColor("#999999"));
            if (i > 0) {
                // Only the inner limits 18.5, 24 and 28 get labels, each at the left edge of its
                // band.
                canvas.drawText(String.valueOf(LIMITS[i]), l, h * 0.75f, paint);
            }
        }
        // Clamping puts the marker for an out-of-range BMI at an end of the bar, while the text
        // above it still shows the unclamped value.
        float value = (float) Math.max(LOW, Math.min(bmi, HIGH));
        float x = pad + w * (value - LOW) / (HIGH - LOW);
        float s = DisplayUtil.dip2px(getContext(), 5);
        marker.reset();
        marker.moveTo(x, barTop);
        marker.lineTo(x - s, barTop - s * 1.5f);
        marker.lineTo(x + s, barTop - s * 1.5f);
        marker.close();
        paint.setColor(Color.parseColor("#333333"));
        canvas.drawPath(marker, paint);
        canvas.drawText(String.format("%.1f", bmi), x, barTop - s * 2.5f, paint);
    }
}
