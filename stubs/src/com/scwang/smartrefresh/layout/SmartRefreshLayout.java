// Stand-in for SmartRefreshLayout 1.0.x: pull down at the top to refresh, pull up at the bottom to load more, around one content child.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0, REFRESHING = 1, LOADING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    // pull distance that starts a refresh or load, and the height of header and footer
    private final int trigger;
    private final TextView header;
    private final TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private int state = NONE;
    private boolean dragging;
    private boolean pullingDown;
    private float downY;
    // content shift: above 0 pulled down, below 0 pulled up
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = label(context);
        footer = label(context);
    }

    private TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFF666666);
        return label;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, trigger, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, trigger, Gravity.BOTTOM));
        setOffset(0);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    // Shows the header and calls onRefresh on the main thread, as a pull would.
    @Override
    public boolean autoRefresh() {
        if (state != NONE || !enableRefresh) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == NONE) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    /**
     * This stub closes the header at once. SmartRefreshLayout 1.0.x's finishRefresh() instead
     * waits until the refresh has been shown for at least 1000 ms before closing it.
     */
    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = NONE;
            animateOffset(0);
        }
        return this;
    }

    /**
     * This stub closes the footer at once. SmartRefreshLayout 1.0.x's finishLoadmore() instead
     * waits until loading has been shown for at least 1000 ms.
     */
    @Override
    public RefreshLayout finishLoadmore() {
        if (state == LOADING) {
            state = NONE;
            animateOffset(0);
        }
        return this;
    }

    private void startRefresh() {
        state = REFRESHING;
        header.setText("正在刷新...");
        animateOffset(trigger);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        state = LOADING;
        footer.setText("正在加载...");
        animateOffset(-trigger);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    // A drag starts when the content is already at the end it is pulled away from.
    private boolean canDrag(float dy) {
        if (state != NONE || content == null) {
            return false;
        }
        pullingDown = dy > 0;
        return dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)
                || dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = canDrag(event.getY() - downY);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = canDrag(dy);
                }
                if (dragging) {
                    setOffset((pullingDown ? Math.max(0, dy) : Math.min(0, dy)) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= trigger) {
                        startRefresh();
                    } else if (offset <= -trigger) {
                        startLoadmore();
                    } else {
                        animateOffset(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setTranslationY(value - trigger);
        footer.setTranslationY(value + trigger);
        if (state == NONE) {
            header.setText(value >= trigger ? "释放立即刷新" : "下拉刷新");
            footer.setText(value <= -trigger ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void animateOffset(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
