/*
 * Adds a 32dp gap above every row that begins a section and paints a grey band with the section
 * text into it. getItemOffsets and onDraw share isSectionStart, which compares each row's section
 * with the previous row's in mData, so the two agree as long as mData matches the adapter.
 */
package com.norlevex.wistomapp.widget.cityselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * Draws a section title (the pinyin initial, or the hot-city header's name) above the first row
 * of each section. The data must be the list the adapter shows; rows past its end get no title.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    private List<CityEntity> mData;
    private Paint mBgPaint;
    private Paint mTextPaint;
    private int mSectionHeight;
    private int mTextOffset;

    public SectionItemDecoration(Context context, List<CityEntity> data) {
        this.mData = data;
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.parseColor("#F4F4F4"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(DisplayUtil.sp2px(context, 14));
        mSectionHeight = DisplayUtil.dip2px(context, 32);
        mTextOffset = DisplayUtil.dip2px(context, 16);
    }

    /**
     * Only swaps the list; offsets change at the next layout and titles at the next draw.
     */
    public void setData(List<CityEntity> data) {
        this.mData = data;
    }

    private boolean isSectionStart(int position) {
        // Adapter positions that are unknown (-1) or beyond the data get no title.
        if (mData == null || position < 0 || position >= mData.size()) {
            return false;
        }
        // Example: sections [hot name, A, A, B] start new sections at positions 0, 1 and 3.
        return position == 0 || !mData.get(position).getSection().equals(mData.get(position - 1).getSection());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isSectionStart(parent.getChildAdapterPosition(view))) {
            outRect.set(0, mSectionHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isSectionStart(position)) {
                continue;
            }
            int bottom = child.getTop();
            // The band fills the gap reserved by getItemOffsets, directly above the child's top,
            // between the list's left and right padding.
            int top = bottom - mSectionHeight;
            c.drawRect(left, top, right, bottom, mBgPaint);
            // Centres the text vertically in the band, where metrics.top is negative: for a 64px
            // band with top -30 and bottom 8, the baseline lies (64 - 8 + 30) / 2 = 43px below the
            // band's top.
            float baseline = top + (mSectionHeight - metrics.bottom - metrics.top) / 2;
            c.drawText(mData.get(position).getSection(), left + mTextOffset, baseline, mTextPaint);
        }
    }
}
