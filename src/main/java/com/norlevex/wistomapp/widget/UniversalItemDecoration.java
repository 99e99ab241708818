/*
 * Asks the subclass's getItemOffsets(int) for each child's Decoration, both when spacing the items
 * and in onDraw. A ColorDecoration also has its colour painted into the gap around the child. The
 * subclass's method is called for every child on each of these passes, and its answer drives both
 * the spacing and the painting.
 */
package com.norlevex.wistomapp.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration whose offsets are chosen per adapter position by the subclass. A ColorDecoration
 * also paints its offsets in decorationColor.
 */
public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public abstract Decoration getItemOffsets(int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child that is
        // being removed, so subclasses can receive -1. A null Decoration leaves outRect as it was
        // passed in.
        Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(view));
        if (decoration != null) {
            outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Decoration d = getItemOffsets(parent.getChildAdapterPosition(child));
            if (!(d instanceof ColorDecoration)) {
                continue;
            }
            paint.setColor(((ColorDecoration) d).decorationColor);
            int l = child.getLeft() - d.left, t = child.getTop() - d.top;
            int r = child.getRight() + d.right, b = child.getBottom() + d.bottom;
            // The top and bottom strips span the full decorated width, corners included. The left
            // and right strips cover only the child's height, so no area is painted twice.
            c.drawRect(l, t, r, child.getTop(), paint);
            c.drawRect(l, child.getBottom(), r, b, paint);
            c.drawRect(l, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), r, child.getBottom(), paint);
        }
    }

    public static class Decoration {
        public int left, top, right, bottom;
    }

    public static class ColorDecoration extends Decoration {
        public int decorationColor;
    }
}
