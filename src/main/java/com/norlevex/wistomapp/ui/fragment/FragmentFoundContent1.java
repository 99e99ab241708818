/*
 * Shows a two-column grid of info-page items that loads one server page at a time and adds the
 * next page when the user scrolls to the end. The root view is inflated once and reused. initView
 * sets up the grid and the scroll listener, then asks for the first page. getInfoPage sends the
 * current pageNo. Its callback either builds the adapter or clears and appends items, shows or
 * hides the empty-state image, and moves pageNo forward on success. On failure it puts pageNo back
 * from tempPageNo. refreshData restarts from page 1 and saves the old page number first, so a
 * failed refresh keeps paging where it was.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.FoundMainAdapter;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;

import java.util.List;

import okhttp3.Request;

/**
 * 发现子页面
 */
public class FragmentFoundContent1 extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated and initView runs only once for
     * each fragment instance.
     */
    private View rootView;
    private RecyclerView contentRV;
    private ImageView noDataIV;
    private int infoType;
    private Context mContext;
    private FoundMainAdapter foundListAdapter; //适配器
    private List<InfoPageWrapper.InfoPageEntity> infoPageEntities;
    /**
     * pageNo is the page the next request will ask for; it moves forward by one after each
     * successful response.
     */
    private int pageNo = 1;
    /**
     * Holds the pageNo to restore when a request fails or returns a non-zero error code.
     */
    private int tempPageNo = 1;
    /**
     * canLoadMore turns false once the server reports the last page; isLoading blocks a second
     * scroll-triggered request while one is pending.
     */
    private boolean canLoadMore = true;
    private boolean isLoading = false;
    /**
     * The type goes into the arguments under "type" and is read back in initView, which falls back
     * to 3 when there are no arguments.
     */
    public static FragmentFoundContent1 newInstance(int type){
        FragmentFoundContent1 fragment = new FragmentFoundContent1();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_found_content1, null);
            initView();
        } else {
            // A reused view must be detached from its old parent, because a view can have only one
            // parent and adding it to the new container would otherwise throw.
            ViewParent p = rootView.getParent();
            if (p != null) {
                ((ViewGroup)p).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        // Does nothing until initView has set the grid and context.
        if (contentRV != null && mContext != null){
            // For example, after two pages pageNo is 3. A refresh saves 3 and requests page 1.
            // Success leaves pageNo at 2, and failure restores 3.
            tempPageNo = pageNo;
            pageNo = 1;
            getInfoPage(true);
        }
    }

    private void initView() {
        mContext = getActivity();
        infoType = getArguments() != null ? getArguments().getInt("type") : 3;
        contentRV = (RecyclerView) rootView.findViewById(R.id.found_content_content);
        contentRV.setLayoutManager(new GridLayoutManager(getActivity(),2));
        noDataIV = (ImageView) rootView.findViewById(R.id.content_nodata);
        contentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast works because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null){
                    return;
                }
                // lastVisibleItem holds the index of the last adapter item, visibleItemCount holds
                // the last visible position, and dy holds the number of laid-out children.
                int lastVisibleItem = recyclerView.getAdapter().getItemCount() - 1;
                int visibleItemCount = layoutManager.findLastVisibleItemPosition();
                int dy = recyclerView.getChildCount();
                // With 20 items, stopping the scroll with position 19 visible asks for the next
                // page. The flags prevent duplicate requests and requests after the last page.
                if (RecyclerView.SCROLL_STATE_IDLE == newState && visibleItemCount == lastVisibleItem && dy > 0){
                    if (canLoadMore && !isLoading){
                        isLoading = true;
                        tempPageNo = pageNo;
                        getInfoPage(false);
                    }
                }

            }
        });

        getInfoPage(true);
    }

    /**
     * 获取资讯列表数据
     */
    private void getInfoPage(final boolean clearData) {
        HttpRequestManager.getInfoPage(mContext, infoType, "", pageNo, new OkHttpClientManager.RequestResultCallback<InfoPageWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                isLoading = false;
                // Restoring pageNo makes the next attempt ask for the same page again.
                pageNo = tempPageNo;
            }

            @Override
            public void onResponse(InfoPageWrapper response) {
                isLoading = false;
                if (response != null && response.getErrCode() == 0){
                    canLoadMore = !response.getObj().isLastPage();
                    List<InfoPageWrapper.InfoPageEntity> list = response.getObj().getList();
                    // The first success wraps the response list itself. Later pages are added into
                    // that same list, so the adapter sees them after notifyDataSetChanged.
                    if (foundListAdapter == null){
                        infoPageEntities = list;
                        foundListAdapter = new FoundMainAdapter(mContext, infoPageEntities);
                        contentRV.setAdapter(foundListAdapter);
                    } else{
                        // Page 1 here means a refresh, so the old items are dropped before the new
                        // ones are added.
                        if (pageNo == 1){
                            infoPageEntities.clear();
                        }
                        infoPageEntities.addAll(list);
                        foundListAdapter.notifyDataSetChanged();
                    }
                    if (foundListAdapter.getItemCount() == 0){
                        noDataIV.setVisibility(View.VISIBLE);
                    } else {
                        noDataIV.setVisibility(View.GONE);
                    }
                    // pageNo moves forward only after a successful response.
                    pageNo ++;
                } else{
                    pageNo = tempPageNo;
                }
            }
        });
    }
}
