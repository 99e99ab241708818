/*
 * Draws a line chart of integer samples: six horizontal grid lines with value labels down a left
 * margin, and a smoothed curve through the samples. setBarDatas copies the samples, raises
 * maxValue to the largest one and requests a redraw. onSizeChanged records the size and a plotting
 * height that leaves room for labels at the bottom. onDraw maps each sample to x by its index and
 * to y by its share of maxValue, then drawScrollLine joins the points with cubic curves.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EqpResultView extends View {
    private Paint mAlixPaint;
    private Paint mLableXPaint;
    private Paint mLableYPaint;
    /**
     * Stroke paint for the data curve.
     */
    private Paint mGesturePaint = new Paint();
    private int mWidth;
    private int mHeight;
    private List<Integer> datas = new ArrayList<>();

    /**
     * 横坐标文字的字体高
     */
    private float lableXHeight=0;
    /**
     * 纵坐标文字的宽
     */
    private float lableYWidth=0;
    private float lableYHeight=0;
    /**
     * 纵坐标刻度等分数
     */
    private int yLables=5;

    /**
     * 纵坐标刻度最大值
     */
    private float maxValue=100;

    /**
     * 绘制图表的高
     */
    private int drawHeight=0;

    public EqpResultView(Context context) {
        this(context,null);
    }

    public EqpResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqpResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        /**
         * 1、初始化画笔,横坐标
         */
        mAlixPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAlixPaint.setStrokeWidth(3);
        mAlixPaint.setColor(Color.BLACK);

        /**
         * 1.1、初始化画笔,横坐标文字
         */
        mLableXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLableXPaint.setTextAlign(Paint.Align.CENTER);
        mLableXPaint.setTextSize(30);
        mLableXPaint.setColor(Color.WHITE);
        Rect rect = new Rect();
        // Label sizes come from measuring sample text at the chosen text size, not from the data;
        // the Y label width becomes the left margin where the grid and curve begin.
        mLableXPaint.getTextBounds("00:00", 0, 5, rect);
        lableXHeight=rect.height();

        /**
         * 1.2、初始化画笔,纵坐标文字
         */
        mLableYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLableYPaint.setTextAlign(Paint.Align.CENTER);
        mLableYPaint.setTextSize(30);
        mLableYPaint.setColor(Color.parseColor("#e5e5e5"));
        rect = new Rect();
        mLableYPaint.getTextBounds("00.00", 0, "00.00".length(), rect);
        lableYWidth=rect.width();
        lableYHeight=rect.height();
        // The Y label height is then set to the X label height, so both axes use the same text
        // height.
        lableYHeight=lableXHeight;

        mGesturePaint.setAntiAlias(true);

        mGesturePaint.setStyle(Paint.Style.STROKE);

        mGesturePaint.setStrokeWidth(5);

        mGesturePaint.setColor(Color.parseColor("#FF10D2AB"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 2、绘制横纵坐标
         */
        for (int i = 0; i <=yLables; i++) {
            // The top line (i = 0) gets no label. With maxValue 100 and five divisions, the other
            // lines read 80, 60, 40, 20 and 0 from top to bottom.
            if(i!=0){
                int label=(int)((maxValue*(yLables-i))/yLables);
                // Centre-aligned at half the margin width, each label sits in the middle of the
                // left margin; adding half the text height to the line's y centres the text
                // vertically on its grid line.
                canvas.drawText(String.valueOf(label),lableYWidth/2, lableYHeight/2+drawHeight*i/yLables, mLableYPaint);
            }
            canvas.drawLine(lableYWidth, drawHeight*i/yLables,mWidth, drawHeight*i/yLables, mAlixPaint);
        }

        /**
         * 3、绘制图形内容
         */
        int singleWidth = (int) ((mWidth-lableYWidth) / datas.size());
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            // y is measured down from the top: a sample equal to maxValue sits at 0 and a sample
            // of 0 sits at drawHeight.
            points.add(new Point(
                    singleWidth * i+lableYWidth,
                    (1 - datas.get(i) / maxValue) * drawHeight));
        }
        if(points.size()>0){
            drawScrollLine(canvas,points);
        }
        /**
         * 4、绘制横坐标
         */
        canvas.drawLine(lableYWidth, drawHeight ,mWidth, drawHeight, mAlixPaint);
    }
    /**
     * 根据点画圆滑的线
     *
     * @param canvas
     * @param points
     */
    private void drawScrollLine(Canvas canvas, List<Point> points) {
        Path path = new Path();
        Point startp = points.get(0);
        Point endp;
        path.moveTo(startp.x, startp.y);
        for (int i = 0; i < points.size() - 1; i++) {
            startp = points.get(i);
            endp = points.get(i + 1);
            // Both control points sit at the horizontal midpoint, each at the height of its own
            // end point. The curve therefore leaves and enters every point horizontally and stays
            // between the two points' heights.
            float wt = (startp.x + endp.x) / 2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.y = startp.y;
            p3.x = wt;
            p4.y = endp.y;
            p4.x = wt;
            path.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y);
        }
        canvas.drawPath(path, mGesturePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
            // The plot height is the view height minus twice the X label text height, leaving room
            // below the bottom axis.
            drawHeight = (int)(mHeight - lableXHeight * 2);
        }
    }

    private class Point {
        private float x;
        private float y;

        public Point() {
            super();
        }

        public Point(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }

    }

    /**
     * Rounds half-up to two decimals only when the float's string form has more than two digits
     * after the point; e.g. 3.14159f becomes 3.14, while 2.5f is returned unchanged.
     */
    public static float getDiceNumberString(float f){
        String string=f+"";
        String[] strings =new String[]{};
        if(string.contains ("."))
        {
            strings=string.split("\\.");
        }
        else{
            return f;
        }        if(strings[1].length()>2)
        {
            return new BigDecimal(f).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
        } else return f;
    }

    public void setBarDatas(List<Integer> datas) {
        // The list is created at construction and never set to null in this class, so incoming
        // samples are copied into it rather than kept by reference.
        if(this.datas!=null)
        {
            this.datas.clear();
            this.datas.addAll(datas);
        }
        else
         this.datas = datas;
        // maxValue only grows: a later data set with smaller values keeps the earlier maximum as
        // the top of the scale.
        for(Integer num:this.datas)
        {
            if(num>maxValue)
                maxValue=num;
        }
        drawHeight = (int)(mHeight - lableXHeight * 2);
        // postInvalidate allows this method to be called from a thread other than the UI thread.
        postInvalidate();
    }
}
