/*
 * Shows a looping search animation built from three animators. An outer ring spins clockwise once
 * per second, an inner ring spins the other way every 1.5 seconds, and a center dot pulses to 1.5
 * times its size and back. All three start in the constructor. Detaching from the window cancels
 * them and reattaching starts them again, so the endless animations run only while the view is
 * attached.
 */
package com.norlevex.wistomapp.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlevex.wistomapp.R;

/**
 * @description 搜索动画
 */

public class SeacherView extends RelativeLayout {
    private ValueAnimator mOutsideAnimator;
    private ValueAnimator mInnerAnimator;
    private AnimatorSet mCenterAnimatorSet;

    public SeacherView(Context context) {
        this(context, null);
    }

    public SeacherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeacherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root adds the layout's children directly to this layout,
        // which must contain circle_outside, circle_inner and center_point.
        View view = LayoutInflater.from(context).inflate(R.layout.view_seacher, this);
        ImageView circle_outside = (ImageView) view.findViewById(R.id.circle_outside);
        ImageView circle_inner = (ImageView) view.findViewById(R.id.circle_inner);
        ImageView center_point = (ImageView) view.findViewById(R.id.center_point);

        new ObjectAnimator();
        ValueAnimator animator = ObjectAnimator.ofFloat(circle_outside, "rotation", 0f, 360f);//View的rotation属性，用来旋转View。
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);//设置重复执行这个旋转动画。
        animator.setInterpolator(new LinearInterpolator());//设置插值器，LinearInterpolator为匀速。
        animator.start();
        mOutsideAnimator = animator;

        new ObjectAnimator();
        // Rotating from 0 to -360 turns the inner ring counter-clockwise, opposite to the outer
        // ring.
        ValueAnimator animator1 = ObjectAnimator.ofFloat(circle_inner, "rotation", 0f, -360f);//View的rotation属性，用来旋转View。
        animator1.setDuration(1500);
        animator1.setRepeatCount(ValueAnimator.INFINITE);//设置重复执行这个旋转动画。
        animator1.setInterpolator(new LinearInterpolator());//设置插值器，LinearInterpolator为匀速。
        animator1.start();
        mInnerAnimator = animator1;

        //中心点缩放动画
        AnimatorSet centerAnimatorSet = new AnimatorSet();
        new ObjectAnimator();
        // The values 1, 1.5, 1 make each one-second cycle grow and shrink back, so the repeats
        // join without a jump.
        ValueAnimator plusAnim = ObjectAnimator.ofFloat(center_point, "scaleX", 1f, 1.5f, 1f);
        plusAnim.setDuration(1000);
        plusAnim.setRepeatCount(ValueAnimator.INFINITE);//设置重复执行这个缩放动画。
        plusAnim.setInterpolator(new LinearInterpolator());//设置插值器，LinearInterpolator为匀速。

        new ObjectAnimator();
        ValueAnimator plusAnim2 = ObjectAnimator.ofFloat(center_point, "scaleY", 1f, 1.5f, 1f);
        plusAnim2.setDuration(1000);
        plusAnim2.setRepeatCount(ValueAnimator.INFINITE);//设置重复执行这个缩放动画。
        plusAnim2.setInterpolator(new LinearInterpolator());
        // Playing scaleX together with scaleY keeps the dot's shape while it pulses.
        centerAnimatorSet.play(plusAnim).with(plusAnim2);
        centerAnimatorSet.start();
        mCenterAnimatorSet = centerAnimatorSet;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator reports that it is not started, so after a detach each one is
        // started again here. The checks skip any animator still running from the constructor.
        if (mOutsideAnimator != null && !mOutsideAnimator.isStarted()) {
            mOutsideAnimator.start();
        }
        if (mInnerAnimator != null && !mInnerAnimator.isStarted()) {
            mInnerAnimator.start();
        }
        if (mCenterAnimatorSet != null && !mCenterAnimatorSet.isStarted()) {
            mCenterAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animators are cancelled before super, so these endless animations stop updating a
        // view that is no longer attached.
        if (mOutsideAnimator != null) {
            mOutsideAnimator.cancel();
        }
        if (mInnerAnimator != null) {
            mInnerAnimator.cancel();
        }
        if (mCenterAnimatorSet != null) {
            mCenterAnimatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }
}
