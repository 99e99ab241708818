package com.norlevex.wistomapp.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The coloured bar drawn under the selected tab.
 */
public class ColorBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int width;

    public ColorBar(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Draws the bar centred on centerX, resting on bottom. With no width set, it spans tabWidth.
     */
    void draw(Canvas canvas, float centerX, float tabWidth, int bottom) {
        float half = (width > 0 ? width : tabWidth) / 2;
        canvas.drawRect(centerX - half, bottom - height, centerX + half, bottom, paint);
    }
}
