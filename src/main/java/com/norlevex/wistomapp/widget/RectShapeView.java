/*
 * Clips whatever ImageView draws to a rectangle with 8dp rounded corners. onSizeChanged builds the
 * clip path from the full view bounds, and onDraw applies it around the normal image drawing.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * ImageView that clips its picture to a rectangle with rounded corners (banner covers).
 */
public class RectShapeView extends ImageView {
    private final Path clip = new Path();
    private final float radius;

    public RectShapeView(Context context) {
        this(context, null);
    }

    public RectShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DisplayUtil.dip2px(context, 8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset drops the outline built for the old size, so the path only ever holds the
        // rectangle for the current bounds.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving first lets restore remove the clip, so whatever the view draws after onDraw is
        // not cut to the rounded shape.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
