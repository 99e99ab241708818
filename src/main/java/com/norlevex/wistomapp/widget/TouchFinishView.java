/*
 * Draws a pill-shaped outline that fills with colour clockwise from the top as a sweep angle
 * grows, and reports through ViewCallBack when a full turn completes. startPlay drives a handler
 * loop that raises the angle and requests redraws. stopPlay and detaching reset the angle without
 * calling back. Each onDraw composites three full-size bitmaps: a grey rounded rectangle, a
 * coloured wedge clipped to it, and a white inner rounded rectangle that leaves only a thin band
 * visible.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class TouchFinishView extends View {
    private int stokeWidth = 5;
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private Paint mPaint;
    private int mHeight;
    private int widthSum;
    /**
     * 跑圈角度
     */
    private float sweepAngle = 0;
    private boolean isDoing = false;
    private Handler mHandler;

    private ViewCallBack viewCallBack;

    public TouchFinishView(Context context) {
        super(context);
        // A handler built this way posts to the looper of the thread that constructs the view.
        mHandler = new Handler();
        initviews(context);
    }

    public TouchFinishView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler();
        initviews(context);
    }

    public TouchFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        initviews(context);
    }

    private void initviews(Context context) {
        mPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取宽的mode和size
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Any width mode except UNSPECIFIED takes the given size; UNSPECIFIED gives a width of 0.
        if (widthMode == MeasureSpec.EXACTLY
                || widthMode == MeasureSpec.AT_MOST) {
            widthSum = widthSize;
        } else
            widthSum = 0;

        // Any height that is not exact falls back to a fixed 45 pixels.
        if (heightMode == MeasureSpec.AT_MOST
                || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = 45;
        } else {
            mHeight = heightSize;
        }
        setMeasuredDimension(widthSum, mHeight);

    }

    public void startPlay() {
        isDoing = true;
        // Dropping pending runnables first stops a restart from running two loops that both add to
        // the angle.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDoing) {
                    // Each step adds 5 degrees, so 72 steps reach 360. At that point the angle
                    // resets, the loop ends and the callback fires once.
                    if (sweepAngle >= 360) {
                        sweepAngle = 0;
                        postInvalidate();
                        isDoing = false;
                        if(viewCallBack!=null) viewCallBack.onEnventDone();
                        return;
                    }
                    sweepAngle += 5;
                    postInvalidate();
                    // The steps are requested 1 ms apart, so the real pace depends on how quickly
                    // the handler's looper runs them.
                    mHandler.postDelayed(this, 1);
                }
            }
        });
    }

    public void setViewCallBack(ViewCallBack viewCallBack) {
        this.viewCallBack = viewCallBack;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        stopPlay();
        super.onDetachedFromWindow();
    }

    public void stopPlay() {
        // Resets to an empty band without notifying the callback.
        isDoing = false;
        sweepAngle = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The offscreen layer holds only the grey shape, so the SRC_ATOP wedge drawn next colours
        // pixels only where that shape exists.
        int sc = canvas.saveLayer(0, 0, widthSum, mHeight, mPaint,
                Canvas.ALL_SAVE_FLAG);

        Bitmap bitmapdst = createDstBigmap();
        canvas.drawBitmap(bitmapdst, 0, 0, mPaint);

        mPaint.setXfermode(mXfermode);
        Bitmap bitmapsrc = createSrcBigmap();
        canvas.drawBitmap(bitmapsrc, 0, 0, mPaint);
        mPaint.setXfermode(null);

        // This shape is drawn after the blend mode is cleared. It is inset by 10 pixels and covers
        // the middle, leaving a 5-pixel band between the two insets.
        Bitmap bitmapInside = createInsideBigmap();
        canvas.drawBitmap(bitmapInside, 0, 0, mPaint);

        canvas.restoreToCount(sc);
    }

    public Bitmap createSrcBigmap() {
        // Using half the diagonal lets the wedge's circle reach every corner: a 300 by 45 view
        // gives sqrt(90000 + 2025) / 2, about 151.7.
        float r = (float) (Math.sqrt(widthSum * widthSum + mHeight * mHeight) / 2);
        Bitmap bm = Bitmap.createBitmap(widthSum, mHeight,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFF62D4E4);
        c.drawArc(new RectF(widthSum / 2.0F - r, mHeight / 2.0F - r,
                widthSum / 2.0F + r, mHeight / 2.0F + r), -90, sweepAngle,
                true, mPaint);
        return bm;
    }

    public Bitmap createDstBigmap() {
        int round = mHeight / 2;
        Bitmap bm = Bitmap.createBitmap(widthSum, mHeight,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFFe5e5e5);
        // A corner radius of half the view height rounds the ends fully. The rectangle is inset by
        // stokeWidth on every side.
        c.drawRoundRect(new RectF(stokeWidth, stokeWidth, widthSum - stokeWidth, mHeight - stokeWidth),
                round, round, mPaint);
        return bm;
    }

    public Bitmap createInsideBigmap() {
        int round = mHeight / 2;
        Bitmap bm = Bitmap.createBitmap(widthSum, mHeight,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xffffffff);
        c.drawRoundRect(new RectF(stokeWidth * 2, stokeWidth * 2, widthSum - stokeWidth * 2, mHeight
                - stokeWidth * 2), round, round, mPaint);
        return bm;
    }

    public interface ViewCallBack{
        void onEnventDone();
    }

}
