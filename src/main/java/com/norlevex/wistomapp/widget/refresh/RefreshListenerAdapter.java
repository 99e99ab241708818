package com.norlevex.wistomapp.widget.refresh;

/**
 * Callbacks of ToRefreshLayout; override the ones needed.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(ToRefreshLayout refreshLayout) {
    }

    public void onLoadMore(ToRefreshLayout refreshLayout) {
    }
}
