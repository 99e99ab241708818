/*
 * Draws a square ring gauge made of 120 short arc ticks around the edge, with a thin inner circle
 * and a gradient arc over it, and two centered text lines: a scaled value and the label 总公里.
 * setProgress stores the value to display and starts a 1.5 second linear animation, and each
 * animation step writes mCurrentProgressPercent and requests a redraw. onDraw reads that percent
 * and caluri to decide how many ticks to color, how far the arc sweeps and what number to print.
 * onMeasure must run before onDraw, because it builds the two rectangles, the color evaluator and
 * the sweep gradient that drawing uses.
 */
package com.norlevex.wistomapp.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norlevex.wistomapp.utils.DisplayUtil;

public class CircleProgressFree extends View {
    private Object lock = new Object();

    /**
     * 将分成部分的默认角度。
     */
    private final float TICK_SPLIT_DEFAULT_ANGLE = 1.5f;

    /**
     * 默认角度栏被填满
     */
    private final float TICK_BLOCK_DEFAULT_ANGLE = 1.5f;

    /**
     * 正常情况下bar标记的默认大小。
     */
    private final float NORMAL_TICK_DEFAULT_SIZE = 30.0f;

    /**
     * bar标记的默认大小，该标记当前正在反映进度。
     */
    private final float CURRENT_TICK_DEFAULT_SIZE = 30.0f;

    /**
     * 从中获取渐变颜色的默认颜色
     * */
    private final int GRADIENT_START_DEFAULT_COLOR = Color.parseColor("#E6843C");

    /**
     * 从中获取渐变颜色的默认颜色。
     */
    private final int GRADIENT_END_DEFAULT_COLOR = Color.parseColor("#E34040");

    /**
     * 默认颜色的默认未被填充的酒吧滴答。
     */
    private final int TICK_NORMAL_DEFAULT_COLOR = Color.parseColor("#999999");


    /**
     * 进度条刻度颜色评估
     */
    private ArgbEvaluator mArgbEvaluator;

    /**
     * 每个酒吧开始之间要提供的角度滴答现在和这个数量之间的滴答代表之间的差距。
     */
    private float mTickSplitAngle = TICK_SPLIT_DEFAULT_ANGLE;

    /**
     * 普通刻度的大小。
     */
    private float mNormalTickSize = DisplayUtil.dip2px(getContext(), 12);

    /**
     * 最前面酒吧滴答大小。
     */
    private float mCurrentTickSize = mNormalTickSize;

    /**
     * 每个栏目的角度。
     */
    private float mBlockAngle = TICK_BLOCK_DEFAULT_ANGLE;

    /**
     * 渐变效果的起始颜色种类。#E6843C
     */
    private int mGradientStartColor = GRADIENT_START_DEFAULT_COLOR;

    /**
     * 梯度效果的结束颜色种类。#E34040
     */
    private int mGradientEndColor = GRADIENT_END_DEFAULT_COLOR;

    /**
     * 未被填充的酒吧滴答。 与mGradientStartColor mGradientEndColor 无关
     */
    private int mTickNormalColor = TICK_NORMAL_DEFAULT_COLOR;

    /**
     * 绘制进度条栏的画笔
     */
    private Paint mPaint;

    /**
     * 画笔在进度值上作画。
     */
    private Paint mValuePaint;

    /**
     * 绘制在栏杆表面的画笔。
     */
    private Paint mCirclePaint;
    /**
     * Strokes the full gray circle under the gradient arc; its stroke width is set in onDraw, not
     * here.
     */
    private Paint mCircleBGPaint;

    /**
     * 刻度的数量   360.0/3
     */
    private int mTotalTickCount;

    /**
     * 进度条的宽度。
     */
    private int mCircleWidth;

    /**
     * 为不同区域添加上下限的进度条矩形。
     */
    private RectF mRect;

    /**
     * 圆矩形作为栏杆表面的尺寸
     */
    private RectF mCircleRect;


    /**
     * 当前进展（可编辑）数
     */
    private float mCurrentProgressPercent;

    /**
     * 在onMeasure中一次性创建SweepGradient的实例，避免在绘制方法中重复实例化
     */
    private SweepGradient sweepGradient;
    /**
     * Thread that ran the constructor; the animation listener compares the current thread against
     * it to choose between invalidate and postInvalidate.
     */
    private Thread uiThread;


    public CircleProgressFree(final Context context) {
        this(context, null);
    }

    public CircleProgressFree(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressFree(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mValuePaint = new TextPaint();
        mValuePaint.setAntiAlias(true);
        mValuePaint.setTextAlign(Paint.Align.CENTER);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        //背景圆
        mCircleBGPaint = new Paint();
        mCircleBGPaint.setColor(mTickNormalColor);
        mCircleBGPaint.setAntiAlias(true);
        mCircleBGPaint.setStyle(Paint.Style.STROKE);

        // With both angles at 1.5°, each tick plus its gap spans 3°, which gives 120 ticks.
        mTotalTickCount = (int) (360.0f / (mTickSplitAngle + mBlockAngle));
        uiThread = Thread.currentThread();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two sizes is used for both sides, so the ring fits in a square. An
        // unconstrained side takes the size of the other side.
        int widthSize = measureHanlder(widthMeasureSpec);
        int heightSize = measureHanlder(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightSize = widthSize;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            widthSize = heightSize;
        }
        // Example: width EXACTLY 600 and height AT_MOST 800 give a 600 by 600 view; if both sides
        // are UNSPECIFIED, both sizes are 0 and the view measures 0.
        int measureSize = Math.min(widthSize, heightSize);
        mCircleWidth = measureSize;

        //宽高取相同值，保持正方形
        setMeasuredDimension(mCircleWidth, mCircleWidth);

        // 使矩形在这里固定，避免重新创建不必要的时间
        float startPoint = mCurrentTickSize / 2.0f;
        // Inset by half the tick stroke so that strokes centered on this oval stay inside the
        // view; a 36 px tick on a 600 px view would give an oval from 18 to 582.
        mRect = new RectF(startPoint, startPoint, mCircleWidth - startPoint, mCircleWidth - startPoint);

        // Sits one more tick width inward, so with the same numbers this oval runs from 54 to 546
        // and clears the ticks.
        mCircleRect = new RectF(mNormalTickSize + startPoint, mNormalTickSize + startPoint,
                mCircleWidth - startPoint - mNormalTickSize, mCircleWidth - startPoint - mNormalTickSize);

        mArgbEvaluator = new ArgbEvaluator();

        //设置梯度颜色的规则
        sweepGradient = new SweepGradient(mCircleRect.centerX(), mCircleRect.centerY(), new int[]{
                mGradientStartColor, mGradientEndColor}, null);
    }

    private int measureHanlder(int measureSpec) {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int measureSize = 0;

        switch (specModel) {

            // EXACTLY has no break and falls into AT_MOST, so both modes return specSize (taking
            // the max with 0 changes nothing for a non-negative size), while UNSPECIFIED keeps 0.
            case MeasureSpec.EXACTLY:
                // 明确的建议，即只使用.

            case MeasureSpec.AT_MOST:
                // 尽可能大的建议。

                measureSize =  Math.max(specSize, measureSize);

            case MeasureSpec.UNSPECIFIED:
                // 没有约束，返回0。

        }

        return  measureSize;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        // Number of ticks to fill; at percent 50 this gives (int)(0.5 × 120) = 60, so ticks 0 to
        // 58 are drawn as completed and tick 59 is the leading one.
        int currentTick = (int) ((mCurrentProgressPercent / 100) * mTotalTickCount);

        //绘制背景的进度条
        for (int i = 0; i < mTotalTickCount; ++i) {
            // The leading tick uses mCurrentTickSize, which starts equal to mNormalTickSize, so it
            // looks different only if that field is changed.
            if (i == currentTick - 1) {
                mPaint.setStrokeWidth(mCurrentTickSize);
                // The color fraction is the tick's angle over 360, so tick 59 at 177° is about 49%
                // of the way from the start color to the end color; color follows position, not
                // progress.
                mPaint.setColor((int) mArgbEvaluator.evaluate((i * (mBlockAngle + mTickSplitAngle)) / 360.0f,
                        mGradientStartColor, mGradientEndColor));
            }
            else if (i < currentTick) {
                // 已完成的tick
                mPaint.setStrokeWidth(mNormalTickSize);
                mPaint.setColor((int) mArgbEvaluator.evaluate((i * (mBlockAngle + mTickSplitAngle)) / 360.0f,
                        mGradientStartColor, mGradientEndColor));
            }
            else {
                // 没有完成的tick
                mPaint.setStrokeWidth(mNormalTickSize);
                mPaint.setColor(mTickNormalColor);
            }
            // The start angle is offset by 90 so that tick 0 sits at the bottom, and ticks then
            // run clockwise, because canvas angles grow clockwise from the positive x axis.
            canvas.drawArc(mRect, i * (mBlockAngle + mTickSplitAngle) + 90, mBlockAngle, false,
                    mPaint);
        }

        //绘制中心内部的动画的圆弧
        // 设置渐变风格
        mCirclePaint.setShader(sweepGradient);
        mCirclePaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 3));
        mCircleBGPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 3));
        // A full 360° circle in tick gray, drawn first so that the gradient arc covers it.
        canvas.drawArc(mCircleRect, 90, 360, false, mCircleBGPaint);


        // 围绕要反复旋转的轴为起点的旋转弧圆
        canvas.save();
        // Rotating 90° about the center moves angle 0 of both the arc and the sweep gradient to
        // the bottom, where tick 0 also starts.
        canvas.rotate(90, mCircleRect.centerX(), mCircleRect.centerY());
        // The sweep is the percent scaled to degrees, so 25 gives 90°.
        canvas.drawArc(mCircleRect, 0, (mCurrentProgressPercent / 100) * 360, false, mCirclePaint);
        // Undoes the rotation so that the text is drawn upright.
        canvas.restore();

        //绘制中心第一行文字
        mValuePaint.setTextSize(DisplayUtil.dip2px(getContext(), 24));
        mValuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        mValuePaint.setColor(Color.RED);
        // caluri × percent / 100 reaches calnumber when the animation ends at maxProgress. With
        // maxProgress 80 and calnumber 4.0, caluri is 5.0, so 2.0 is passed at percent 40 and 4.0
        // at percent 80. The y value is the circle center, so this line's baseline sits on the
        // center.
        canvas.drawText(DisplayUtil.getDiceNumberString((this.caluri*mCurrentProgressPercent / 100),3), mCircleRect.centerX(), mCircleRect.centerY(), mValuePaint);

        // The metrics are read while the paint is still at 24 dp, so descent minus ascent is the
        // first line's height, and the label goes one line below it.
        Paint.FontMetrics fontMetrics = mValuePaint.getFontMetrics();
        //绘制中心第二行文字
        mValuePaint.setTextSize(DisplayUtil.dip2px(getContext(), 12));
        mValuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mValuePaint.setColor(Color.GRAY);
        canvas.drawText("总公里", mCircleRect.centerX(), mCircleRect.centerY() + fontMetrics.descent - fontMetrics.ascent, mValuePaint);
    }


    /**
     * Display value per 100 percent of progress; setProgress sets it and onDraw scales it.
     */
    private double caluri = 0;
    /**
     * The running animation, kept so that the next setProgress can stop it.
     */
    private ValueAnimator mProgressAnimator;
    public void setProgress(float maxProgress,double calnumber) {
        if (mProgressAnimator != null) {
            // Cancelling first stops the old listener from overwriting mCurrentProgressPercent
            // while the new animation runs.
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
        // Reset so that both the early return and the new animation start from an empty ring.
        this.mCurrentProgressPercent = 0;

        // Returning here skips the division by maxProgress below; caluri keeps its old value, but
        // a percent of 0 makes the shown value 0.
        if (maxProgress == 0) {
            postInvalidate();
            return;
        }

        this.caluri = calnumber*100/maxProgress;
        // 进度动画。
        // The animated value runs from 0 to maxProgress and is used directly as the percent, so
        // maxProgress 100 fills the ring.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, maxProgress);
        mProgressAnimator = valueAnimator;
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast holds because the animator was created with ofFloat.
                mCurrentProgressPercent = (Float) animation.getAnimatedValue();

                // invalidate is used on the thread that created the view; on any other thread,
                // postInvalidate queues the redraw instead.
                if (Thread.currentThread() != uiThread) {
                    postInvalidate();
                }
                else {
                    invalidate();
                }
            }
        });
        valueAnimator.start();
    }
}
