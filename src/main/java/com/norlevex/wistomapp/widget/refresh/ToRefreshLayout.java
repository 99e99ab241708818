/*
 * Moves the content view, header and footer together by one vertical offset. The header rests one
 * header height above the top and the footer one footer height below the bottom, so an offset of 0
 * hides both. onInterceptTouchEvent claims a drag once it passes the touch slop in a direction the
 * content cannot scroll. onTouchEvent then follows the finger at half speed and, on release,
 * either holds the offset and calls the listener or springs back. The refreshing and loading flags
 * block new drags until the matching finish call clears them.
 */
package com.norlevex.wistomapp.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.norlevex.wistomapp.utils.DisplayUtil;

/**
 * Pull-to-refresh and pull-up-to-load-more around one content view (the first child). Pulling the
 * content down from its top past the header height, or up from its end past the footer height,
 * holds the header or footer in view and calls onRefresh or onLoadMore until
 * finishRefreshing() or finishLoadmore(). startRefresh() refreshes from code, enabled or not.
 */
public class ToRefreshLayout extends FrameLayout {
    /**
     * Release thresholds, in pixels from dp: a halved drag of at least this size triggers the
     * action, and a drag can move at most twice this far.
     */
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;
    private View content;
    private View header;
    private View footer;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    // 1 while pulling down, -1 while pulling up, 0 otherwise.
    private int pulling;

    public ToRefreshLayout(Context context) {
        this(context, null);
    }

    public ToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = DisplayUtil.dip2px(context, 60);
        footerHeight = DisplayUtil.dip2px(context, 50);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first inflated child; it stays null when the layout is built in
        // code, and every use checks for that.
        content = getChildAt(0);
    }

    public void setHeaderView(View header) {
        this.header = header;
        // The header is pinned to the top and shifted up by its own height, so it starts just out
        // of view.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        header.setTranslationY(-headerHeight);
    }

    public void setBottomView(View footer) {
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        footer.setTranslationY(footerHeight);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /**
     * Shows the whole header and calls onRefresh; it checks neither enableRefresh nor refreshing,
     * so each call notifies the listener again.
     */
    public void startRefresh() {
        refreshing = true;
        animateOffset(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        animateOffset(0);
    }

    public void finishLoadmore() {
        loading = false;
        animateOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            // A downward move past the slop with the content at its top claims a refresh pull; an
            // upward move past the slop with the content at its end claims a load pull.
            if (dy > touchSlop && enableRefresh && !canScroll(-1)) {
                pulling = 1;
            } else if (dy < -touchSlop && enableLoadmore && !canScroll(1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == 0) {
            return super.onTouchEvent(event);
        }
        // Finger travel is halved, e.g. a 150 px drag moves the views 75 px.
        float dy = (event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Down pulls are clamped to 0..2*headerHeight and up pulls to -2*footerHeight..0,
                // so a pull never crosses to the other side.
                setOffset(pulling > 0 ? Math.max(0, Math.min(dy, 2 * headerHeight))
                        : Math.min(0, Math.max(dy, -2 * footerHeight)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The decision uses the halved distance: with a 180 px header, a 400 px drag gives
                // 200 and refreshes, while a 300 px drag gives 150 and springs back.
                if (pulling > 0 && dy >= headerHeight) {
                    startRefresh();
                } else if (pulling < 0 && -dy >= footerHeight) {
                    loading = true;
                    animateOffset(-footerHeight);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else {
                    animateOffset(0);
                }
                pulling = 0;
                break;
        }
        return true;
    }

    /**
     * direction -1 asks whether the content can still scroll up, and 1 whether it can scroll down;
     * missing content counts as not scrollable.
     */
    private boolean canScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    private void setOffset(float offset) {
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - headerHeight);
        }
        if (footer != null) {
            footer.setTranslationY(offset + footerHeight);
        }
    }

    /**
     * Same placement as setOffset, but animated over 200 ms; used on release, on start and on
     * finish.
     */
    private void animateOffset(float offset) {
        if (content != null) {
            content.animate().translationY(offset).setDuration(200);
        }
        if (header != null) {
            header.animate().translationY(offset - headerHeight).setDuration(200);
        }
        if (footer != null) {
            footer.animate().translationY(offset + footerHeight).setDuration(200);
        }
    }
}
