/*
 * Draws a stroked ring made of a fixed background arc, a front arc and two centred lines of text.
 * The setters store angles, colours and text and then invalidate. drawArcRing runs a ValueAnimator
 * whose updates write frontSweep and primaryText, and onDraw reads them on each frame. The ring's
 * geometry is worked out from the view size at draw time, so no layout state is kept.
 */
package com.norlevex.wistomapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Arc ring: a background arc, a front arc that grows to a percentage of it, and two lines of text
 * in the middle. drawArcRing animates the front arc and counts the primary text up to the value.
 */
public class RingPercentView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int bgStart, bgSweep, bgColor, frontColor;
    private int primarySize, primaryColor, secondrySize, secondryColor;
    private String primaryText = "", secondryText = "";
    private int frontStart;
    private float frontSweep;

    public RingPercentView(Context context) {
        this(context, null);
    }

    public RingPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(DisplayUtil.dip2px(context, 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBg(int startAngle, int sweepAngle, int color) {
        bgStart = startAngle;
        bgSweep = sweepAngle;
        bgColor = color;
        invalidate();
    }

    public void setFrontColor(int color) {
        frontColor = color;
        invalidate();
    }

    public void setPrimaryTextParam(int textSize, int color, String text) {
        primarySize = textSize;
        primaryColor = color;
        primaryText = text;
        invalidate();
    }

    public void setSecondryTextParam(int textSize, int color, String text) {
        secondrySize = textSize;
        secondryColor = color;
        secondryText = text;
        invalidate();
    }

    /**
     * Grows the front arc from startAngle to percent of the background sweep over durationMs, while
     * the primary text counts from 0 to value (two decimals).
     */
    public void drawArcRing(int startAngle, int percent, int durationMs, final double value) {
        frontStart = startAngle;
        // The front arc's full length is a share of the background sweep, capped at 100 percent:
        // bgSweep 240 and percent 50 give 120 degrees. bgSweep is read once here, so setBg must be
        // called before this.
        final float target = bgSweep * Math.min(percent, 100) / 100f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                frontSweep = target * f;
                // The fraction f scales both the arc and the number: value 12.5 at f 0.5 shows
                // "6.25".
                primaryText = String.format("%.2f", value * f);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        // The radius fits the width or 1.2 times the height, whichever is smaller, minus the
        // stroke: 400x300 with a 36px stroke gives min(400, 360)/2 - 36 = 144. Setting cy to r +
        // stroke puts the ring's top edge at the top of the view.
        float r = Math.min(getWidth(), getHeight() * 1.2f) / 2f - stroke;
        float cx = getWidth() / 2f, cy = r + stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        arcPaint.setColor(bgColor);
        canvas.drawArc(oval, bgStart, bgSweep, false, arcPaint);
        // Until drawArcRing's first frame the sweep is 0, and the front arc is skipped.
        if (frontSweep > 0) {
            arcPaint.setColor(frontColor);
            canvas.drawArc(oval, frontStart, frontSweep, false, arcPaint);
        }
        textPaint.setTextSize(primarySize);
        textPaint.setColor(primaryColor);
        // Moving the baseline down by a third of the text size puts the primary text roughly on
        // the ring's middle, and the secondary baseline sits 1.5 times its own size below it.
        canvas.drawText(primaryText, cx, cy + primarySize / 3f, textPaint);
        textPaint.setTextSize(secondrySize);
        textPaint.setColor(secondryColor);
        canvas.drawText(secondryText, cx, cy + primarySize / 3f + secondrySize * 1.5f, textPaint);
    }
}
