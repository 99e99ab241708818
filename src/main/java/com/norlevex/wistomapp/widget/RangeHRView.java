/*
 * Draws a heart-rate line that scrolls left across four horizontal grid lines with Y labels.
 * addRangeValue queues points in tempRangeValues. On each draw, onDraw moves one queued point into
 * rangeValues once the last shown point is near the right edge, and adds a zero point when nothing
 * is queued. It drops the oldest point once that point has scrolled well past the left edge. Each
 * draw shifts every shown point 5 px left, and the handler loop keeps redrawing.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 范围心率显示图表
 */
public class RangeHRView extends View{
	
	private Path mPath;
	/**
	 * y轴刻度字体画笔
	 */
	private Paint mLableYPaint;
	
	private int strokeWidth = 2;
	/**
	 * 图表总高度
	 */
	private int maxValue;
	/**
	 * 图表宽度
	 */
	private int rectWidth;
	/**
	 * 每一点的宽度
	 */
	private int itemWidth;
	/**
	 * 每一格的高度
	 */
	private int itemHeight;
	/**
	 * Y轴label字体宽度
	 */
	private float lableYWidth = 0;
	private float lableYHeight = 0;
	
	private List<RangeEntity> rangeValues = new ArrayList<RangeEntity>();
	
	/**
	 * Values are scaled so 0 lands on the chart bottom (maxValue) and this value on the top, e.g.
	 * 80 with maxValue 360 gives y 180.
	 */
	private int maxRealValue = 160;
	
	Paint ringPaint;
	
	Paint ringBgPaint;
	
	private List<RangeEntity> tempRangeValues = new ArrayList<RangeEntity>();
	
	/**
	 * Each message redraws and queues the next one 10 ms later, so once started the chart keeps
	 * scrolling while attached to a window.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			invalidate();
			sendEmptyMessageDelayed(0, 10);
		}
		
	};
	
	public RangeHRView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context mContext) {

		mLableYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLableYPaint.setTextAlign(Paint.Align.CENTER);
		mLableYPaint.setTextSize(30);
		mLableYPaint.setColor(Color.parseColor("#e5e5e5"));
		
		// This sample label is measured only for its width, which becomes the x position of the
		// centered Y labels.
		String lableY = "00.00";
		Rect rect = new Rect();   
		mLableYPaint.getTextBounds(lableY, 0, lableY.length(), rect);
		lableYWidth = rect.width();
		lableYHeight = rect.height();
		
		ringPaint = new Paint(); 
		//去除锯齿 
		ringPaint.setAntiAlias(true);  
		ringPaint.setColor(Color.parseColor("#10D2AB")); 
		ringPaint.setStyle(Paint.Style.STROKE);//描边
		ringPaint.setStrokeWidth(6);//笔刷
		ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		
		ringBgPaint = new Paint(0); 
		//去除锯齿 
		ringBgPaint.setAntiAlias(true);  
		ringBgPaint.setColor(Color.parseColor("#292B39")); 
		ringBgPaint.setStyle(Paint.Style.STROKE);//描边
		ringBgPaint.setStrokeWidth(strokeWidth);//笔刷
		ringBgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		maxValue = DisplayUtil.dip2px(mContext, 120);//图表总高度
		rectWidth = DisplayUtil.getScreenWidth(mContext);//图表宽度
		// Example: 120 dp at density 3 gives maxValue 360, so the grid rows are 90 px apart and
		// the points 180 px apart.
		itemHeight = maxValue/4;
		itemWidth = itemHeight*2;

		mPath  = new Path(); 
		
		// Seeds one zero point at rectWidth+itemWidth and moves it straight into rangeValues, so
		// the first draw already has a point to scroll.
		addRangeValue(0);
		rangeValues.add(tempRangeValues.get(0));
		tempRangeValues.remove(0);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
				
		//先画背景分割线
		for (int i=1;i<=4;i++){
			canvas.drawLine(0, itemHeight*i-strokeWidth, rectWidth, itemHeight*i-strokeWidth, ringBgPaint);
		}
		
		if (rangeValues.size()>0){
			//先清空路径
			mPath.reset();
			
			RangeEntity firstRangeValue = rangeValues.get(0);
			RangeEntity lastRangeValue = rangeValues.get(rangeValues.size()-1);
			
			//画起始一条直线
			mPath.moveTo(0, maxValue);
			// A flat baseline runs from the left edge to one spacing before the first point.
			mPath.lineTo(firstRangeValue.getPointX()-itemWidth,maxValue);
			
			for (RangeEntity rangeValue:rangeValues){
				// RangeEntity does not override equals, so indexOf finds each point by identity,
				// scanning the list on every iteration.
				int currentIndex = rangeValues.indexOf(rangeValue);
				if (currentIndex>0){
					RangeEntity preRangeValue = rangeValues.get(currentIndex-1);
					// Each segment starts where the previous one ended and ends at this point's x,
					// but at the previous point's level, so every value reaches its height one
					// spacing later.
					float centerX = (preRangeValue.getPointX()+rangeValue.getPointX())/2;
					mPath.cubicTo(centerX,maxValue*(1-preRangeValue.getPointY()/maxRealValue),
							centerX,maxValue*(1-preRangeValue.getPointY()/maxRealValue),
		    				rangeValue.getPointX(), maxValue*(1-preRangeValue.getPointY()/maxRealValue));
				}else{
					// The control points use half the raw value in pixels, while the end point
					// uses the scaled level.
					mPath.cubicTo(rangeValue.getPointX()-itemWidth/4,maxValue-rangeValue.getPointY()/2,rangeValue.getPointX()-(itemWidth*3/4),maxValue-rangeValue.getPointY()/2,
		    				rangeValue.getPointX(), maxValue*(1-rangeValue.getPointY()/maxRealValue));
				}
				// The shift happens after the point is drawn, so it only takes effect on the next
				// frame.
				rangeValue.setPointX(rangeValue.getPointX()-5);
			}
			
			canvas.drawPath(mPath, ringPaint);
			
			// lastRangeValue was already shifted in the loop, so this tests its new x. A point is
			// appended only while that x is at most 2 px past the right edge.
			if (lastRangeValue.getPointX()<=rectWidth+2){
				if (tempRangeValues.size()==0){
					addRangeValue(0);
				}
				rangeValues.add(tempRangeValues.get(0));
				tempRangeValues.remove(0);
			}
			
			// At most one old point is removed per draw, e.g. once x drops below -900 when
			// itemWidth is 180.
			if (firstRangeValue.getPointX()<-itemWidth*5){
				rangeValues.remove(firstRangeValue);
			}
		}else{
			canvas.drawLine(0, maxValue, rectWidth, maxValue, ringPaint);
		}
		
		
		//Y轴刻度
		for (int i=1;i<=4;i++){
			// With maxRealValue 160, integer division gives the labels 120, 80, 40 and 0, each
			// drawn just above its grid line.
			canvas.drawText(String.valueOf((maxRealValue*(4-i))/4),lableYWidth, itemHeight*i-strokeWidth, mLableYPaint);
		}
	}
	
	public synchronized void addRangeValue(int floatValue){
		// Only values above the top are clamped. A new point sits one spacing after the last pending
		// point, else after the last shown point, or one spacing past the right edge.
		if (floatValue>maxRealValue){
			floatValue = maxRealValue;
		}
		float floatPointX = 0;
		
		if (tempRangeValues.size()>0){
			floatPointX = tempRangeValues.get(tempRangeValues.size()-1).getPointX()+itemWidth;
		}else if (rangeValues.size()>0){
			floatPointX = rangeValues.get(rangeValues.size()-1).getPointX()+itemWidth;
		}else{
			floatPointX = rectWidth+itemWidth;
		}
		tempRangeValues.add(new RangeEntity(floatPointX, floatValue));
		// Any pending redraw is cleared so that the loop restarts at once with a single message
		// queue.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(0);
	}
	
	public void startDrawRange(){
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Removing all messages ends the self-requeuing redraw loop once the view leaves its
		// window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	/**
	 * pointX is in pixels and moves every frame; pointY keeps the raw clamped value.
	 */
	private class RangeEntity{
		
		private float pointX;
		private float pointY;
		
		
		public RangeEntity(float pointX, float pointY) {
			super();
			this.pointX = pointX;
			this.pointY = pointY;
		}
		public float getPointX() {
			return pointX;
		}
		public void setPointX(float pointX) {
			this.pointX = pointX;
		}
		public float getPointY() {
			return pointY;
		}
		public void setPointY(float pointY) {
			this.pointY = pointY;
		}
	}

}
