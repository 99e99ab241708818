/*
 * Draws a horizontally scrollable bar chart of calorie totals from a list of device records, with
 * five horizontal grid lines, a fixed Y axis with value labels on the left and a date label under
 * each bar. setBarDatas copies the records and derives the value scale, onSizeChanged derives the
 * pixel layout, and both write the same shared fields that onDraw reads. Drags go through
 * onTouchEvent to the gesture listener, which starts Scroller animations; computeScroll then
 * scrolls the view, and onDraw adds the scroll position back so the axis stays in place. A tap
 * selects the bar under the finger and reports its record through the callback.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.norlevex.wistomapp.entity.DeviceRecordWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ScrollBarView extends View {

    /**
     * Width of one bar's slot in pixels; the constructor resets it to twice the measured width of
     * a "00-00" label.
     */
    private int perWidth = 100;     //每个柱子的宽度
    private int barWidth = 50;      //柱子的宽度
    private List<DeviceRecordWrapper.DeviceRecordHistory> datas = new ArrayList<>();    //数据源
    private int mWidth;             //整个view宽
    private int mHeight;            //整个view高
    private GestureDetector mGestureDetector = null;    //手势识别器
    private Paint mAlixPaint;
    private Paint mBarPaint;
    private Paint mLableXPaint;
    private Paint mLableYPaint;
    private Paint bgPaint;//背景的画笔
    private Scroller mScroller;

    /**
     * Index of the highlighted bar; it starts at 0, so the first bar is highlighted until a tap
     * changes it.
     */
    private int selectedPosition = 0;   //默认的第几个选中
    /**
     * Largest scroll x, that is the content width minus the view width; it is negative when all
     * bars fit, and then onScroll never scrolls right.
     */
    private int mMaxOffset;             //X轴最大的offset
    /**
     * Record count plus one; only this count minus one enters mMaxOffset.
     */
    private int mTotalLine;             //X轴上的line数据
    private int bgColor = Color.parseColor("#323545");  //背景颜色
    private int barColor = Color.parseColor("#10D2AB");//柱子颜色
    private int selectBarColor = Color.parseColor("#358373");//选中柱子颜色

    private float lableXHeight = 0f;
    private float lableYWidth = 0f;
    private float lableYHeight = 0f;
    private int yLables = 0;
    /**
     * Largest getSumCalorie of the current data; it stays 0 when the list is empty or has no
     * positive value.
     */
    private float maxValue = 0f;

    /**
     * Value step between two grid lines; perHeight below is the matching step in pixels.
     */
    private float perHeightValue = 0f;
    private int perHeight = 0;
    private int drawHeight = 0;     //剩下的Canvas高除去x轴大小
    private int maxIndex = 0;
    VelocityTracker mVelocityTracker;
    private int mMinVelocity;// 控制滑动的速度

    public ScrollBarView(Context context) {
        this(context, null);
    }

    public ScrollBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mAlixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAlixPaint.setStrokeWidth(1);
        mAlixPaint.setColor(Color.WHITE);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);

        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStrokeWidth(barWidth);//设置柱子线条宽度
        mBarPaint.setColor(barColor);   //设置柱子颜色

        mLableXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLableXPaint.setTextAlign(Paint.Align.CENTER);
        mLableXPaint.setTextSize(30);
        mLableXPaint.setColor(Color.WHITE);

        // The text bounds of "00-00" at size 30 set the slot width, the bar width (half a slot)
        // and the height of the X label row.
        Rect rect = new Rect();
        mLableXPaint.getTextBounds("00" + "-" + "00", 0, 5, rect);
        perWidth = rect.width() * 2;
        barWidth = perWidth / 2;
        lableXHeight = rect.height();

        mLableYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLableYPaint.setTextAlign(Paint.Align.CENTER);
        mLableYPaint.setTextSize(30);
        mLableYPaint.setColor(Color.WHITE);

        Rect rectY = new Rect();
        String textY = "00.00";
        mLableYPaint.getTextBounds(textY, 0, textY.length(), rectY);
        lableYWidth = rectY.width();
        lableYHeight = rectY.height();

        // These replace the measured Y label size: the Y label strip is then 2*lableYWidth pixels
        // wide, with labels centred at lableYWidth and the axis at its right edge.
        lableYWidth = barWidth / 2;
        lableYHeight = lableXHeight;

        mScroller = new Scroller(context);

        mGestureDetector = new GestureDetector(context, new RangeBarChartOnGestureListener());

        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        int fromIndex;
        // Because computeScroll calls scrollTo, the canvas is already shifted by the scroll x;
        // adding it back plus lableYWidth gives a content coordinate that lands at screen x
        // lableYWidth.
        int offsetX = mScroller.getCurrX();
        offsetX += (int) lableYWidth;//设置偏移量，不然第一个柱子无法显示完整

        // Only bars whose slots overlap the visible window, plus one slot on each side, are drawn.
        // Example: perWidth 120, scroll 300, lableYWidth 30 and width 1080 give offsetX 330,
        // fromIndex 1 and toIndex 12, clamped to the data size.
        if (offsetX / perWidth - 1 < 0) {
            fromIndex = 0;
        } else {
            fromIndex = offsetX / perWidth - 1;
        }
        int toIndex;
        if ((offsetX + mWidth) / perWidth + 1 > datas.size()) {
            toIndex = datas.size();
        } else {
            toIndex = (offsetX + mWidth) / perWidth + 1;
        }
        // Grid line i sits at drawHeight - perHeight*i, since mHeight - 2*lableXHeight equals
        // drawHeight.
        for (int i = 0; i < yLables; i++) {
            canvas.drawLine(offsetX + lableYWidth, mHeight - perHeight * i - lableXHeight * 2, offsetX + mWidth, mHeight - perHeight * i - lableXHeight * 2, mAlixPaint);//网格线绘制
        }
        // The paints are shared, so each bar recolours them: the selected bar and its labels use
        // selectBarColor, the others the normal colours.
        for (int i = fromIndex; i < toIndex; i++) {
            if (selectedPosition == i) {
                mBarPaint.setColor(selectBarColor);
                mLableXPaint.setColor(selectBarColor);
            } else {
                mBarPaint.setColor(barColor);
                mLableXPaint.setColor(Color.WHITE);
            }
            float barHeight;
            float value = datas.get(i).getSumCalorie();
            // A value of 0 or less is drawn as 0.01.
            value = value <= 0 ? 0.01f : value;//如果值为0给默认值，防止高度为0时无法显示柱子
            // This equals value*perHeight/perHeightValue, split into whole grid steps plus a
            // fraction of a step. Example: perHeightValue 25, perHeight 200 and value 60 give
            // 2*200 + 10*200/25 = 480 pixels. The value text below goes half a label height above
            // the bar top, since lableYHeight equals lableXHeight.
            barHeight = (int) (value / perHeightValue) * perHeight + ((value % perHeightValue) * perHeight / perHeightValue);
            //起点x与终点x相同，用粗线画出竖直的柱子
            canvas.drawLine(lableYWidth * 2 + perWidth * (i + 0.5f), drawHeight,
                     lableYWidth * 2 + perWidth * (i + 0.5f), drawHeight - barHeight, mBarPaint);
            //x轴文字
            canvas.drawText(DisplayUtil.formatDate2(datas.get(i).getTime() ), lableYWidth*2 + perWidth * (i + 0.5f), mHeight - lableXHeight / 2, mLableXPaint);
            //数字
            canvas.drawText(String.valueOf(datas.get(i).getSumCalorie()), (i + 0.5f)*perWidth + lableYWidth*2, mHeight - lableYHeight*2.5f - barHeight, mLableXPaint);
        }
        // Repaints screen x 0 to 2*lableYWidth with the background so bars scrolled left do not
        // show under the Y labels; the axes and labels are drawn after it so they stay on top.
        canvas.drawRect(offsetX - lableYWidth, 0, offsetX + lableYWidth, mHeight, bgPaint);//遮挡住Y轴刻度区域下的柱子，再绘制X轴和Y轴的线
        canvas.drawLine(offsetX + lableYWidth, drawHeight, offsetX + mWidth, drawHeight, mAlixPaint);
        canvas.drawLine(offsetX + lableYWidth, drawHeight, offsetX + lableYWidth, 0, mAlixPaint);

        // Label i shows perHeightValue*i rounded to two decimals, on grid line i.
        for (int i = 0; i < yLables; i++) {
            canvas.drawText(String.valueOf(getDiceNumberString(perHeightValue * i)), offsetX, mHeight - perHeight * i - lableXHeight * 2, mLableYPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves the earlier layout values in place.
        if (w <= 0 || h <= 0) {
            return;
        }

        mWidth = w;
        mHeight = h;

        // Example: 10 records (mTotalLine 11), perWidth 120, lableYWidth 30 and width 1080 give
        // 1200 + 60 - 1080 = 180.
        mMaxOffset = (int) (perWidth * (mTotalLine - 1) + lableYWidth * 2) - mWidth;

        drawHeight = (int) (mHeight - lableXHeight * 2);

        perHeight = (int) (lableYHeight * 2);

        yLables = (int) ((drawHeight - lableYHeight * 2) / lableYHeight / 2);

        // The computed count is replaced by a fixed five grid lines.
        yLables = 5;

        // Four steps of 2*drawHeight/9 put the top line at about drawHeight/9; for example
        // drawHeight 900 gives perHeight 200 and a top line at y 100.
        perHeight = 2 * drawHeight / (yLables * 2 - 1);

        // The top line is worth maxValue, so the tallest bar reaches it; with no positive data,
        // 100/4 in integer division makes each step worth 25.
        if (maxValue != 0){
            perHeightValue = getDiceNumberString(maxValue /(yLables-1 ));
        } else{
            perHeightValue = getDiceNumberString(100 /(yLables-1 ));
        }
    }

    /**
     * Rounds half up to two decimals only when the float's string form has more than two fraction
     * digits: 33.3333 becomes 33.33 and 12.5 comes back as is. NaN and infinities have no dot and
     * are returned unchanged. BigDecimal works on the float's exact binary value.
     */
    public static float getDiceNumberString(float f) {
        if ((f + "").contains(".")) {
            String str = f + "";
            String str1 = str.split("\\.")[1];
            if (str1.length() > 2) {
                BigDecimal bd = new BigDecimal(f);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                return bd.floatValue();
            } else {
                return f;
            }
        }
        return f;
    }


    private class RangeBarChartOnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // x is measured in content coordinates from the left edge of the first slot.
            int x = (int) e.getX() + mScroller.getCurrX() - 2 * (int) lableYWidth;//算整个view滑动的total长度
            int position = x / perWidth;
            // For x >= 0, integer division puts x inside slot position unless x lies exactly on
            // its left edge; that edge, and any tap left of the first slot, picks the previous
            // slot clamped to 0. A tap right of the last bar stores an index past the data, so no
            // bar is highlighted and no callback fires.
            if (perWidth * position < x && perWidth * (position + 1) > x) {
                //选中position
                selectedPosition = position;
            } else if (perWidth * position >= x) {
                selectedPosition = --position < 0 ? 0 : position;
            } else {
                selectedPosition = ++position >= datas.size() ? datas.size() - 1 : position;
            }
            invalidate();
            if (onBarSelectedCallBack != null && selectedPosition < datas.size())
                onBarSelectedCallBack.onSelectedValue(datas.get(selectedPosition));
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // v is the distance since the last event, positive when the finger moves left.
            // Starting from getFinalX, the previous target, lets steps add up while an animation
            // still runs; the target is clamped to 0..mMaxOffset. Example: final 150, mMaxOffset
            // 180 and v 50 scroll by 30 to end at 180.
            if (mScroller.getFinalX() + v <= 0) {
                mScroller.startScroll(mScroller.getFinalX(), 0, -mScroller.getFinalX(), 0);
            } else if (mScroller.getFinalX() + v >= mMaxOffset) {
                if (mMaxOffset > 0) {
                    mScroller.startScroll(mScroller.getFinalX(), 0, mMaxOffset - mScroller.getFinalX(), 0);
                }
            } else {
                // The cast drops the fraction of each step.
                mScroller.startScroll(mScroller.getFinalX(), 0, (int) v, 0);
            }
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling adds no scroll of its own.
            return false;
        }

    }

    /**
     * The caller's items are copied into the view's own list.
     */
    public void setBarDatas(List<DeviceRecordWrapper.DeviceRecordHistory> datas) {
        if (this.datas != null) {
            this.datas.clear();
            this.datas.addAll(datas);
        } else {
            this.datas = datas;
        }
        maxValue = 0f;
        for (DeviceRecordWrapper.DeviceRecordHistory history :
                this.datas) {
            // maxValue is recomputed from the current data set for the scale.
            if (history.getSumCalorie() > maxValue) {
                maxValue = history.getSumCalorie();
            }
        }
        // The layout from onSizeChanged is repeated because data may arrive after sizing; before
        // the first onSizeChanged mWidth and mHeight are 0, and these values hold only until
        // sizing recomputes them.
        mTotalLine = datas.size() + 1;

        mMaxOffset = (int) (perWidth * (mTotalLine - 1) + lableYWidth * 2) - mWidth;
        drawHeight = (int) (mHeight - lableXHeight * 2);
        perHeight = (int) (lableYHeight * 2);
        yLables = (int) ((drawHeight - lableYHeight * 2) / lableYHeight / 2);
        yLables = 5;
        perHeight = 2 * drawHeight / (yLables * 2 - 1);

        if (maxValue != 0){
            perHeightValue = getDiceNumberString(maxValue /(yLables-1 ));
        } else{
            perHeightValue = getDiceNumberString(100 /(yLables-1 ));
        }

        // postInvalidate may be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained once and reused across gestures until the view is detached.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();//获得VelocityTracker对象，并且添加滑动对象。当进行一次的时候， VelocityTracker对象依然是同一个。
            mVelocityTracker.computeCurrentVelocity(1000);//如果想获得某个方向的速度值，那么需要第一次calculate，第二次getXVelocity和getYVelocity。
        }
        mVelocityTracker.addMovement(event);
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling it after recycling makes the next touch obtain a fresh tracker.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the view to the scroller's current position and asks for another frame
        // until the animation ends; onDraw compensates for this scroll.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }

    private OnBarSelectedCallBack onBarSelectedCallBack;
    public void setOnBarSelectedCallBack(OnBarSelectedCallBack onBarSelectedCallBack){
        this.onBarSelectedCallBack = onBarSelectedCallBack;
    }
    /**
     * Called from onSingleTapUp with the record of the selected bar.
     */
    public interface OnBarSelectedCallBack{
        void onSelectedValue(DeviceRecordWrapper.DeviceRecordHistory mRecordHistory);
    }
}
