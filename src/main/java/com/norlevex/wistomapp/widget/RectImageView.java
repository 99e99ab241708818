/*
 * Keeps the image square by passing the width measure spec in place of the height spec, so its
 * height is measured under the same constraints as its width.
 */
package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RectImageView extends ImageView {

    /**
     * Both shorter constructors chain to the three-argument one, with null attributes and a zero
     * style.
     */
    public RectImageView(Context context) {
        this(context, null);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //保持宽高一致
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}
