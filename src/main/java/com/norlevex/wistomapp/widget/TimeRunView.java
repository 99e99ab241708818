/*
 * Draws a white ring with a 30-degree red arc that creeps around it, driven by a handler message
 * that reposts itself. onMeasure derives the ring radius from the measure specs, and onDraw paints
 * around the view's centre. startTime starts the loop that rotates the arc. The running flag lets
 * the loop resume when the view is reattached, because detaching only drops queued messages.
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

public class TimeRunView extends View{
    Paint ringPaint,ringBgPaint;
    private int radius = 0;
    private int strokeWidth = 30;
    private RectF ovalBG;
    private float dxValue;
    private float lastValue = 0;
    private float unit = 1;
    private float startAngle = -90;
    private boolean running = false;

    public TimeRunView(Context context, AttributeSet attrs) {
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
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        ringBgPaint = new Paint(0);
        ringBgPaint.setColor(Color.parseColor("#ffffff"));
        ringBgPaint.setStyle( Paint.Style.STROKE);
        ringBgPaint.setStrokeWidth(strokeWidth);
        ringBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ringBgPaint.setStrokeCap(Paint.Cap.ROUND);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST the width shrinks to the diameter, but only when a nonzero diameter fits.
        if (widthMode == MeasureSpec.AT_MOST) {
            if (radius > 0 && radius * 2 <= width) {
                width = radius * 2;
            }
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            // Under AT_MOST height, the radius keeps its current value, clamped to half the width,
            // and the height becomes the diameter plus one stroke. With the initial radius of 0
            // the height is 30 and onDraw paints nothing.
            if (radius * 2 > width) {
                radius = width / 2;
            }
            height = radius * 2 + strokeWidth;
        }else {
            // Otherwise the radius is fitted to the given height minus one stroke: a height of 200
            // gives (200 - 30) / 2 = 85, which is then clamped to half the width.
            radius = (height - strokeWidth ) / 2;
            if (radius * 2 > width) {
                radius = width / 2;
            }
        }
        setMeasuredDimension(width, height);

    }

    public void startTime(){
        running = true;
        // Clearing queued messages first stops repeated calls from running two loops at once.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only queued messages are removed; running stays true, so onAttachedToWindow resumes the
        // loop.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(radius==0){
            return;
        }
        if (ovalBG == null || ovalBG.right != radius) {
            // Rebuilt whenever the radius differs from the one the rectangle was built with.
            ovalBG = new RectF(-radius, -radius, radius, radius);
        }

        canvas.save();
        // The oval is centred on the origin, so translating to the view centre puts the ring in
        // the middle.
        canvas.translate(getMeasuredWidth()/2, getMeasuredHeight()/2);
        canvas.drawArc(ovalBG, 0, 360, false, ringBgPaint);
        // The arc always sweeps 30 degrees from startAngle. The initial -90 places its start at
        // the top.
        canvas.drawArc(ovalBG, startAngle, 30, false, ringPaint);
        canvas.restore();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // One degree every 50 ms is 20 degrees a second, so a full turn takes 18 seconds. The
            // modulo keeps the angle below 360.
            startAngle = startAngle + 1f;
            startAngle = startAngle % 360;
            invalidate();
            sendEmptyMessageDelayed(0,50);
        }
    };
}
