/*
 * Draws a horizontally scrolling bar chart of calorie sums, one bar per record. The y axis stays
 * pinned at the left while the bars and date labels slide under it. setBarDatas copies the
 * records, finds the maximum and derives the grid; onSizeChanged repeats the same derivation once
 * the real size is known, so either call order ends with a usable layout. Drags go through the
 * GestureDetector into onScroll, which animates the Scroller within 0..mMaxOffset; computeScroll
 * applies each step with scrollTo, and onDraw adds the scroll position back so the fixed parts
 * stay on screen. A tap maps its x back to a bar index, highlights that bar and hands its record
 * to the callback.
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

public class ScrollEqpResultView extends View {

    private int mWidth;
    private int mHeight;
    private int perWidth = 100;//每根柱子占用的宽度
    private int barWidth = perWidth / 2;//每条竖线宽度
    private int mTotalLine;//柱子数量
    private int mMaxOffset;//最大滚动距离
    private List<DeviceRecordWrapper.DeviceRecordHistory> datas = new ArrayList<>();
    private GestureDetector mGestureDetector = null;
    private int selectedPosition = 0;//选中柱子的position
    private Scroller mScroller;

    private int bgColor = Color.parseColor("#323545");//背景色
    private int barColor = Color.parseColor("#10D2AB");//列表柱子的色
    private int selectBarColor = Color.parseColor("#358373");//选中柱子的色
    private float lableXHeight = 0;//X坐标文字的高度
    private float lableYWidth = 0;//Y坐标代表的宽度
    private float lableYHeight = 0;//Y坐标文字的高度
    private int yLables = 0;//Y坐标轴格子个数
    private float maxValue = 0;//最大值
    private float perHeightValue = 0;//每个格子代表的value
    private int perHeight = 0;//每个格子的height
    private int drawHeight = 0;//绘图区域的height
    private int maxIndex = 0;//最大一条数据的index

    private Paint mAlixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//轴paint
    private Paint bgPaint;//背景画笔
    private Paint mBarPaint;//柱画笔
    private Paint mLableXPaint;//文字画笔
    private Paint mLableYPaint;//Y坐标文字画笔

    public ScrollEqpResultView(Context context) {
        this(context, null);
    }

    public ScrollEqpResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAlixPaint.setStrokeWidth(1);
        mAlixPaint.setColor(Color.WHITE);
        //背景颜色
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);

        //柱形paint
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStrokeWidth(barWidth);
        mBarPaint.setColor(barColor);

        mLableXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLableXPaint.setTextAlign(Paint.Align.CENTER);
        mLableXPaint.setTextSize(30);
        mLableXPaint.setColor(Color.WHITE);
        Rect lableRect = new Rect();
        mLableXPaint.getTextBounds("00-00", 0, 5, lableRect);
        // Each slot is twice the width of a "00-00" date label at 30 px text, so there is at least
        // half a slot of gap between neighbouring labels, and the bar gets half the slot.
        perWidth = lableRect.width() * 2;
        barWidth = perWidth / 2;
        lableXHeight = lableRect.height();

        mLableYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLableYPaint.setTextAlign(Paint.Align.CENTER);
        mLableYPaint.setTextSize(30);
        mLableYPaint.setColor(Color.WHITE);
        Rect lableRectY = new Rect();
        mLableYPaint.getTextBounds("00.00", 0, "00.00".length(), lableRectY);
        lableYWidth = lableRectY.width();
        lableYHeight = lableRectY.height();

        // The half-width of the y-label strip follows the bar width rather than the measured
        // "00.00" text. With perWidth 100 this is 25, so the chart origin sits 2 * 25 = 50 px
        // right of the scroll position.
        lableYWidth = barWidth / 2;
        lableYHeight = lableXHeight;
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new RangeBarChartOnGestureListener());
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    }

    public ScrollEqpResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        // The canvas is already translated by scrollTo, so adding getCurrX() puts offset
        // lableYWidth inside the visible left edge in content coordinates. Anything drawn relative
        // to offset stays put, while bars drawn at absolute x scroll.
        int offset = mScroller.getCurrX() + (int) lableYWidth;  //获取当前初始的滑动位置

        // Only slots that can be visible are drawn, plus one extra on each side. For example,
        // perWidth 100, lableYWidth 25, scroll 250 and width 1080 give offset 275, start 1 and end
        // min(14, size).
        int startIndex = offset / perWidth - 1;//计算获取起点和终点位置

        if (startIndex < 0) {
            startIndex = 0;//第一个开始画的
        }

        int endNum = (offset + mWidth) / perWidth + 1;

        if (endNum > datas.size()) {
            endNum = datas.size();
        }
        //每条横线
        for (int i = 0; i < yLables; i++) {
            // Grid line i sits at drawHeight - i * perHeight, because mHeight - 2 * lableXHeight
            // is drawHeight. Each line runs from the y axis to the right edge of the view.
            canvas.drawLine(offset + lableYWidth, mHeight - (i * perHeight) - lableXHeight * 2, offset + mWidth, mHeight - (i * perHeight) - lableXHeight * 2, mAlixPaint);
        }

        //画原点以后的柱状
        for (int i = startIndex; i < endNum; i++) {
            //画柱子
            if (selectedPosition == i) {
                //当前选中背景色
                mBarPaint.setColor(selectBarColor);
                // The label paint is recolored along with the bar, so the selected bar's date and
                // value text share its highlight color.
                mLableXPaint.setColor(selectBarColor);
            } else {
                //非选中背景色
                mBarPaint.setColor(barColor);
                mLableXPaint.setColor(Color.WHITE);
            }
            float normal = datas.get(i).getSumCalorie();
            // Zero or negative values are drawn as 0.01, so a stub bar is still shown.
            if (normal <= 0) {
                normal = 0.01f;
            }
            // This is whole grid cells plus the remaining fraction, which amounts to normal *
            // perHeight / perHeightValue. Value 5 with 2 per cell and 100 px per cell gives 2 *
            // 100 + 1 * 100 / 2 = 250 px.
            float h = (int) (normal / perHeightValue) * perHeight + ((normal % perHeightValue) * perHeight / perHeightValue);
            //柱体
            canvas.drawLine(perWidth * (i + 0.5f) + lableYWidth * 2, drawHeight, perWidth * (i + 0.5f) + lableYWidth * 2, drawHeight - h, mBarPaint);
            //X坐标值
            canvas.drawText(DisplayUtil.formatDate2(datas.get(i).getTime()), perWidth * (i + 0.5f) + lableYWidth * 2, mHeight - lableXHeight / 2, mLableXPaint);
            //柱体端点值
            canvas.drawText(String.valueOf(datas.get(i).getSumCalorie()), perWidth * (i + 0.5f) + lableYWidth * 2, mHeight - lableYHeight * 2.5f - h, mLableXPaint);
        }

        //竖线-1
        canvas.drawRect(offset - lableYWidth, 0, offset + lableYWidth, mHeight, bgPaint);
        //轴
        canvas.drawLine(offset + lableYWidth, drawHeight, offset + mWidth, drawHeight, mAlixPaint);//x轴线
        // The axes are drawn after the bars and after the background strip that covers the left
        // margin. Bars scrolled past the origin are therefore hidden behind the strip, and the
        // axes stay on top.
        canvas.drawLine(offset + lableYWidth, drawHeight, offset + lableYWidth, 0, mAlixPaint);//y轴线

        // Y labels are centered on offset, the middle of the covered strip, and show i *
        // perHeightValue, for example 0, 2.5, 5, 7.5 and 10 for a maximum of 10.
        for (int i = 0; i < yLables; i++) {
            //Y坐标
            canvas.drawText(String.valueOf(getDiceNumberString(perHeightValue * i)), offset, mHeight - (i * perHeight) - lableXHeight * 2, mLableYPaint);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
            // The scroll range is the width of all bars plus the label margin, minus the view
            // width. For example, 20 records at perWidth 100 with lableYWidth 25 on a 1080 px view
            // give 2000 + 50 - 1080 = 970; the range is negative when everything fits.
            mMaxOffset = (int) (perWidth * (mTotalLine - 1) + lableYWidth * 2) - mWidth;
            drawHeight = (int) (mHeight - lableXHeight * 2);
            perHeight = (int) (lableYHeight * 2);
            yLables = (int) ((drawHeight - lableYHeight * 2) / lableYHeight / 2);
            // The grid has five lines whatever the height. perHeight becomes 2 * drawHeight / 9,
            // so the top line at 4 * perHeight leaves half a cell of headroom.
            yLables = 5;
            perHeight = (drawHeight * 2) / (yLables * 2 - 1);
            // Four cells span 0 to the maximum, so a maximum of 10 gives 2.5 per cell. With no
            // positive value the scale falls back to 9 / 4 = 2.25.
            if (maxValue != 0) {
                perHeightValue = getDiceNumberString(maxValue / (yLables - 1));
            } else {
                perHeightValue = getDiceNumberString(9f / (yLables - 1));
            }
        }
    }

    //小数位超过两位时四舍五入保留两位小数
    public static float getDiceNumberString(float num) {
        String str = "" + num;
        if (str.contains(".")) {
            String end = str.split("\\.")[1];
            if (end.length() > 2) {
                BigDecimal bigDecimal = new BigDecimal(num);
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                return bigDecimal.floatValue();
            }
        }
        return num;
    }


    /**
     * 设置数据
     */
    public void setBarDatas(List<DeviceRecordWrapper.DeviceRecordHistory> dataList) {
        // The records are copied into the view's own list, so later additions or removals in the
        // caller's list do not reach the chart until setBarDatas is called again.
        if (datas != null) {
            datas.clear();
            datas.addAll(dataList);
        } else {
            datas = dataList;
        }
        maxValue = 0;
        // Only values above 0 raise the maximum, so an empty or all non-positive list leaves
        // maxValue at 0 and selects the default scale below.
        for (DeviceRecordWrapper.DeviceRecordHistory entity : datas) {
            if (entity.getSumCalorie() > maxValue) {
                maxValue = entity.getSumCalorie();
            }
        }
        // This is one more than the record count, so mTotalLine - 1 below is the record count
        // itself.
        mTotalLine = dataList.size() + 1;
        mMaxOffset = (int) (perWidth * (mTotalLine - 1) + lableYWidth * 2) - mWidth;
        // This is the same derivation as onSizeChanged. Before the first layout mWidth and mHeight
        // are still 0, and onSizeChanged redoes the work with the real size.
        drawHeight = (int) (mHeight - lableXHeight * 2);
        perHeight = (int) (lableYHeight * 2);
        yLables = (int) ((drawHeight - lableYHeight * 2) / lableYHeight / 2);
        yLables = 5;
        perHeight = (drawHeight * 2) / (yLables * 2 - 1);
        if (maxValue != 0) {
            perHeightValue = getDiceNumberString(maxValue / (yLables - 1));
        } else {
            perHeightValue = getDiceNumberString(9f / (yLables - 1));
        }
        postInvalidate();
    }


    VelocityTracker mVelocityTracker;
    private int mMinVelocity;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.computeCurrentVelocity(1000);
        }
        mVelocityTracker.addMovement(event);
        // 如果该对象不为空，则直接调用onTouchEvent
        if (mGestureDetector != null) {
            // The detector's result is returned as is, so the view keeps receiving the gesture
            // only because onDown returns true.
            return mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller is animating, each frame moves the view to its current x and requests
        // another draw. That draw brings control back here until the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private class RangeBarChartOnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap is converted to chart x: view x plus scroll position minus the 2 *
            // lableYWidth origin. For example, a tap at 130 with scroll 250 and lableYWidth 25
            // gives 330, which is slot 3.
            int clickWidth = (int) e.getX() + mScroller.getCurrX() - 2 * (int) lableYWidth;
            int clickNum = clickWidth / perWidth;
            // A tap strictly inside slot clickNum selects it, capped at the last record. A tap on
            // a slot boundary or left of the origin falls to the previous slot, clamped at 0, so
            // 200 selects 1 and -30 selects 0.
            if (perWidth * clickNum < clickWidth && perWidth * (clickNum + 1) > clickWidth) {
                //点击在某根柱子的范围内
                selectedPosition = Math.min(clickNum, datas.size() - 1);
            } else if (perWidth * clickNum >= clickWidth) {
                clickNum--;
                if (clickNum < 0) {
                    selectedPosition = 0;
                } else {
                    selectedPosition = clickNum;
                }
            } else {
                clickNum++;
                if (clickNum >= datas.size()) {
                    selectedPosition = datas.size() - 1;
                } else {
                    selectedPosition = clickNum;
                }
            }
            invalidate();
            // With an empty list the chosen index ends up -1 or 0, and the range check keeps the
            // callback from asking the list for a record that is not there.
            if (onBarSelectedCallBack != null && selectedPosition >= 0 && selectedPosition < datas.size()) {
                onBarSelectedCallBack.onSelectedValue(datas.get(selectedPosition));
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Targets build on getFinalX, so successive drag events add up even while an earlier
            // step is still animating. The sum is clamped to 0 on the left and to mMaxOffset on
            // the right: final 900, dx 100 and max 970 start a 70 px step. When mMaxOffset is not
            // positive the chart can only return to 0.
            if (mScroller.getFinalX() + distanceX <= 0) {
                mScroller.startScroll(mScroller.getFinalX(), 0, -mScroller.getFinalX(), 0);
            } else if (mScroller.getFinalX() + distanceX >= mMaxOffset) {
                if (mMaxOffset > 0) {
                    mScroller.startScroll(mScroller.getFinalX(), 0, mMaxOffset - mScroller.getFinalX(), 0);
                }
            } else {
                mScroller.startScroll(mScroller.getFinalX(), 0, (int) distanceX, 0);
            }
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning false leaves flings unhandled, so scrolling stops with the last drag step.
            return false;
        }
    }


    private OnBarSelectedCallBack onBarSelectedCallBack;

    /**
     * 设置监听
     *
     * @param onBarSelectedCallBack OnBarSelectedCallBack
     */
    public void setOnBarSelectedCallBack(OnBarSelectedCallBack onBarSelectedCallBack) {
        this.onBarSelectedCallBack = onBarSelectedCallBack;
    }

    /**
     * Receives the record of the bar picked by a tap, after the redraw has been requested.
     */
    public interface OnBarSelectedCallBack {
        void onSelectedValue(DeviceRecordWrapper.DeviceRecordHistory deviceRecordHistory);
    }
}
