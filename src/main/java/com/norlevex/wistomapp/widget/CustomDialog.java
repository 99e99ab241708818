/*
 * Shows a full-screen transparent dialog that plays a "3, 2, 1, GO" countdown and then calls back
 * to the caller. initView builds the dialog once. showDialog resets the countdown state and calls
 * startAnim, which slides six images in from the left with staggered delays. When the last slide
 * ends, doAlphaAnim fades them all out. Then, driven by the shared count field, it either swaps
 * the number image and restarts startAnim, or switches to the GO images and runs doShadowAnim,
 * whose final fade invokes the DoAfterCallBack. Each step is chained through view posts and
 * animator listeners, so the whole sequence runs asynchronously after showDialog returns.
 */
package com.norlevex.wistomapp.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.norlevex.wistomapp.R;

/**
 * 3、2、1、GO 倒计时动画提示框
 */
public class CustomDialog {

    /**
     * Created once in the constructor and reused by every showDialog call.
     */
    private Dialog transDialog;
    private ImageView line1IV;
    private ImageView line2IV;
    private ImageView line3IV;
    private ImageView line4IV;
    private ImageView shadowIV;
    private ImageView timeIV;
    private ConstraintLayout rootCL;
    /**
     * The layout's original drawables are captured here so showDialog can put them back after a
     * countdown has swapped the images to "2", "1" and GO.
     */
    private Drawable timeDrawable;
    private Drawable shadowDrawable;
    /**
     * Countdown step read by doAlphaAnim's fade listener; showDialog resets it to 3 before each
     * run.
     */
    private int count = 3;
    private DoAfterCallBack doAfterCallBack;

    public CustomDialog(Context context) {
        initView(context);
    }

    private int getDialogStyle() {
        // API levels above 19 get the fullscreen translucent theme; older levels get the
        // translucent theme without fullscreen.
        return Build.VERSION.SDK_INT > 19 ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar;
    }

    private static int getScreenHeight(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the whole display including system decorations, so this height
        // still contains the status bar that initView subtracts.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();

        // Looks up the platform's own status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists.
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");

        //根据资源ID获取响应的尺寸值
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        // Without that resource the status bar counts as zero height, so the dialog takes the full
        // real screen height.
        return 0;
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dialog_custom, null);
        line1IV = contentView.findViewById(R.id.sports_line_1);
        line2IV = contentView.findViewById(R.id.sports_line_2);
        line3IV = contentView.findViewById(R.id.sports_line_3);
        line4IV = contentView.findViewById(R.id.sports_line_4);
        shadowIV = contentView.findViewById(R.id.sports_time_shadow);
        timeIV = contentView.findViewById(R.id.sports_center_time);
        rootCL = contentView.findViewById(R.id.custom_root);
        timeDrawable = timeIV.getDrawable();
        shadowDrawable = shadowIV.getDrawable();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogStyle());
        transDialog = builder.setView(contentView).create();

        // The context given to the constructor must be an Activity, because the height calculation
        // below casts it to one.
        Window dialogWindow = transDialog.getWindow();

        if (dialogWindow != null) {
            // Clearing the dim flag and using a transparent background lets the screen behind show
            // through, unshaded, around the countdown images.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

            // 屏幕高度减去状态栏高度
            int screenHeight = getScreenHeight((Activity) context) - getStatusBarHeight(context);

            // Example: a real height of 1920 px and a 60 px status bar give 1860 px. With bottom
            // gravity, the window then fills everything below the status bar. A result of 0 falls
            // back to MATCH_PARENT.
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, screenHeight == 0 ? WindowManager.LayoutParams.MATCH_PARENT :
                    screenHeight);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        // The back key and outside touches cannot close the dialog; only dismiss() does.
        transDialog.setCancelable(false);
        transDialog.setCanceledOnTouchOutside(false);

        transDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss, rootCL fades from opaque to transparent over 300 ms; showDialog sets
                // its alpha back to 1 so the next show starts visible.
                rootCL.post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(rootCL, "alpha", 1.0f, 0f);
                        animator.setDuration(300);
                        animator.start();
                    }
                });
            }
        });
    }

    /**
     * The callback is stored in a field and fired later from an animator listener, so calling
     * showDialog again overwrites the callback of a run still in progress.
     */
    public void showDialog(DoAfterCallBack doAfterCallBack) {
        count = 3;
        // Restores the number and shadow images that the previous countdown may have replaced.
        timeIV.setImageDrawable(timeDrawable);
        shadowIV.setImageDrawable(shadowDrawable);
        rootCL.setAlpha(1f);
        transDialog.show();
        this.doAfterCallBack = doAfterCallBack;
        startAnim();
    }

    public void dismiss() {
        transDialog.dismiss();
    }

    public boolean isShowing() {
        if (transDialog != null) {
            return transDialog.isShowing();
        }
        return false;
    }

    /**
     * Each slide lasts 400 ms after its delay, so line3 starts last at 650 ms and ends at 1050 ms,
     * after every other slide (line1 ends at 1000 ms). Its end listener therefore marks the moment
     * the whole frame is in place.
     */
    private void startAnim() {
        doAnim(line2IV, 300, 400);
        doAnim(line4IV, 400, 400);
        doAnim(timeIV, 500, 400);
        doAnim(shadowIV, 550, 400);
        doAnim(line1IV, 600, 400);
        // The four-argument doAnim adds only the listener it is given, so this listener must
        // itself make line3 visible and opaque again after the previous fade.
        doAnim(line3IV, 650, 400, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                line3IV.setVisibility(View.VISIBLE);
                line3IV.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the fade-out and the next countdown step once all six views have slid in.
                doAlphaAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void doAlphaAnim() {
        // Waits 50 ms after the last slide, then fades all six views together; the set's 250 ms
        // duration applies to each child animator.
        line3IV.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();

                ObjectAnimator line1AM = ObjectAnimator.ofFloat(line1IV, "alpha", 1f, 0f);
                ObjectAnimator line2AM = ObjectAnimator.ofFloat(line2IV, "alpha", 1f, 0f);
                ObjectAnimator line3AM = ObjectAnimator.ofFloat(line3IV, "alpha", 1f, 0f);
                ObjectAnimator line4AM = ObjectAnimator.ofFloat(line4IV, "alpha", 1f, 0f);
                ObjectAnimator timeAM = ObjectAnimator.ofFloat(timeIV, "alpha", 1f, 0f);
                ObjectAnimator shadowIVAM = ObjectAnimator.ofFloat(shadowIV, "alpha", 1f, 0f);

                animatorSet.setDuration(250);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // count is read before the decrement below: 3 swaps the image to "2", 2
                        // swaps it to "1", and 1 shows GO. The GO path does not call doAlphaAnim
                        // again, so doAfter is then called from doShadowAnim's fade. count is
                        // reset to 3 by showDialog.
                        if (count == 3) {
                            timeIV.setImageResource(R.mipmap.sports_time_2);
                            startAnim();
                        } else if (count == 2) {
                            timeIV.setImageResource(R.mipmap.sports_time_1);
                            startAnim();
                        } else if (count == 1) {
                            timeIV.setImageResource(R.mipmap.sports_time_go);
                            shadowIV.setImageResource(R.mipmap.sports_time_go_shadow);
                            // The GO step slides timeIV in at once and the shadow 150 ms later,
                            // both over 600 ms. The shadow therefore finishes last, at 750 ms, and
                            // its end drives the final fade.
                            doAnim(timeIV, 0, 600);
                            doShadowAnim(shadowIV, 150, 600);
                        } else {
                            if (doAfterCallBack != null) {
                                doAfterCallBack.doAfter();
                            }
                        }
                        count--;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Chaining with() starts all six alpha animators at the same moment.
                animatorSet.play(line1AM).with(line2AM).with(line3AM).with(line4AM).with(timeAM).with(shadowIVAM);
                animatorSet.start();
            }
        }, 50);
    }

    /**
     * The listener of this overload makes the target visible and opaque when the slide starts,
     * undoing the alpha of 0 left by doAlphaAnim.
     */
    private void doAnim(final View target, long delay, final long animTime) {
        doAnim(target, delay, animTime, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
                target.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void doAnim(final View target, long delay, final long animTime, final Animator.AnimatorListener animatorListener) {
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A starting translationX of minus (left + width) places the view's right edge at
                // the parent's left edge, just off screen. Example: left 100 px and width 200 px
                // give a start of -300 px, so the right edge sits at 100 + 200 - 300 = 0 before
                // sliding back.
                int offset = target.getLeft() + target.getMeasuredWidth();
                ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", -offset, 0f);
                animator.addListener(animatorListener);
                animator.setDuration(animTime);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
            }
        }, delay);
    }

    /**
     * Same off-screen slide as doAnim, but when it ends, timeIV and shadowIV fade together over
     * 250 ms and only then is doAfter called, ending the countdown.
     */
    private void doShadowAnim(final View target, long delay, final long animTime) {
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                int offset = target.getLeft() + target.getMeasuredWidth();
                ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", -offset, 0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        target.setVisibility(View.VISIBLE);
                        target.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator timeAM = ObjectAnimator.ofFloat(timeIV, "alpha", 1f, 0f);
                        ObjectAnimator shadowIVAM = ObjectAnimator.ofFloat(shadowIV, "alpha", 1f, 0f);
                        animatorSet.play(timeAM).with(shadowIVAM);
                        animatorSet.setDuration(250);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (doAfterCallBack != null) {
                                    doAfterCallBack.doAfter();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animatorSet.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.setDuration(animTime);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
            }
        }, delay);
    }

    /**
     * Implemented by the caller to run once the countdown finishes.
     */
    public interface DoAfterCallBack {
        void doAfter();
    }
}
