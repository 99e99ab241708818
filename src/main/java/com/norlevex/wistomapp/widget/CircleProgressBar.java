/*
 * Custom view that draws a grey full ring, then a coloured arc for the progress, then the value as
 * text in the centre. setProgress stores the value and requests a redraw.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100) and shows it in the middle.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DisplayUtil.dip2px(context, 8));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtil.sp2px(context, 24));
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // The radius is half the shorter side minus a full stroke width. For a 200 px square with
        // a 24 px stroke, r is 76.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.parseColor("#3BC9DD"));
        // Starting at -90 degrees puts zero at the top. The sweep clamps progress to 0..100, so 25
        // draws 90 degrees and 130 draws a full circle.
        canvas.drawArc(oval, -90, (float) (360 * Math.max(0, Math.min(progress, 100)) / 100), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#333333"));
        // Shows the unclamped value to one decimal, with the baseline a third of the text size
        // below the centre.
        canvas.drawText(String.format("%.1f", progress), cx, cy + paint.getTextSize() / 3, paint);
    }
}
