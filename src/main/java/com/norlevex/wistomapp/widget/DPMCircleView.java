/*
 * Draws a ring gauge: a full background circle plus a red arc that starts at the top and grows
 * clockwise in proportion to a value out of 220. setCurrentValue does not jump to the new value.
 * It hands the difference to a Handler that moves lastValue by 0.5 every 30 ms and redraws each
 * step, so onDraw shows the animated value. onMeasure derives the ring radius from the available
 * height, capped at half the width.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class DPMCircleView extends View {
    private int radius = 0;
    private int strokeWidth = 30;
    /**
     * The value that maps to a full 360-degree ring.
     */
    private int maxValue = 220;
    private float lastValue = 0;
    private float unit = 1;
    private float sweepAngle = 0;
    private float dxValue;

    private RectF ovalBG;

    Paint ringPaint;
    Paint ringBgPaint;

    // 每30ms前进一步，直到到达目标值
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: going from 0 to 110 takes 220 steps of 0.5, about 6.6 s, and ends with a
            // sweep of 110 / 220 * 360 = 180 degrees.
            dxValue -= unit;
            lastValue += unit;
            sweepAngle = 1.0f * lastValue / maxValue * 360;
            invalidate();

            // Targets are ints and each step is ±0.5, so the remaining difference stays a multiple
            // of 0.5 and lands exactly on zero.
            if (dxValue != 0) {
                sendEmptyMessageDelayed(0, 30);
            }
        }
    };

    public DPMCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.parseColor("#E44F48"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);    //圆弧的连接处连着圆弧头

        ringBgPaint = new Paint(0);
        ringBgPaint.setColor(Color.parseColor("#203840"));
        ringBgPaint.setStyle(Paint.Style.STROKE);   //设置空心
        ringBgPaint.setStrokeWidth(strokeWidth);  //设置圆环的宽度
        ringBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);    //抗锯齿
        ringBgPaint.setStrokeCap(Paint.Cap.ROUND);  //圆弧头
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSizes = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSizes = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.AT_MOST) {
            if (radius > 0 && radius * 2 <= widthSpecSizes) {
                widthSpecSizes = radius * 2;
            }
        }

        if (heightSpecMode == MeasureSpec.AT_MOST) {
            if (radius == 0) {
                // In AT_MOST height mode, an unknown radius is taken from the height minus one
                // stroke width, and the measured height becomes the diameter plus one stroke
                // width.
                radius = (heightSpecSizes - strokeWidth) / 2;
            }
            if (radius * 2 > widthSpecSizes) {
                radius = widthSpecSizes / 2;
            }
            heightSpecSizes = radius * 2 + strokeWidth;
        } else {
            // Example: an exact height of 300 with stroke 30 gives radius 135, reduced to half the
            // width if the diameter would be wider than the view.
            radius = (heightSpecSizes - strokeWidth) / 2;
            if (radius * 2 > widthSpecSizes) {
                radius = widthSpecSizes / 2;
            }
        }

        setMeasuredDimension(widthSpecSizes, heightSpecSizes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius == 0) {
            return;
        }

        if (ovalBG == null || ovalBG.right != radius) {
            // The rectangle is rebuilt whenever the radius differs from the one it was built with,
            // and centred on the origin after the translate below.
            ovalBG = new RectF(-radius, -radius, radius, radius);
        }

        canvas.save();
        // Moving the origin to the view centre makes the origin-centred rectangle draw a centred
        // ring.
        canvas.translate(getMeasuredWidth()/2, getMeasuredHeight()/2);
        canvas.drawArc(ovalBG, 0, 360, false, ringBgPaint);
        // Starting at -90 degrees puts the arc's start at 12 o'clock; Math.abs draws a negative
        // value as a clockwise arc of the same length.
        canvas.drawArc(ovalBG, -90,  Math.abs(sweepAngle), false, ringPaint);
        canvas.restore();
    }

    public void setCurrentValue (int currentValue) {
        dxValue = currentValue - lastValue;
        // Dropping the pending steps lets a new target take over from whatever value the animation
        // had reached.
        handler.removeCallbacksAndMessages(null);
        if (dxValue != 0) {
            // unit is +0.5 or -0.5, following the sign of the difference.
            unit = dxValue / Math.abs(dxValue) * 0.5f;
            handler.sendEmptyMessage(0);
        }
    }
}
