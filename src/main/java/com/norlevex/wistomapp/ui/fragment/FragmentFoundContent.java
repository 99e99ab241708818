/*
 * Shows one paged, pull-to-refresh list of information items of a given type, fetched from the
 * server. newInstance stores the type in the arguments, and initView reads it, sets up the refresh
 * layout and starts a refresh. The refresh and load-more callbacks both call getInfoPage. pageNo
 * is the next page to request, and tempPageNo saves its value before each request so a failure can
 * put it back. The first successful response creates the adapter around its list; later ones clear
 * that list on a refresh and append to it.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.InformationsAdapter;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.refresh.RefreshListenerAdapter;
import com.norlevex.wistomapp.widget.refresh.ToRefreshLayout;
import com.norlevex.wistomapp.widget.refresh.footer.LoadingView;
import com.norlevex.wistomapp.widget.refresh.header.progresslayout.ProgressLayout;

import java.util.List;

import okhttp3.Request;

public class FragmentFoundContent extends Fragment {

    private View rootView;
    private RecyclerView contentRV;
    private List<InfoPageWrapper.InfoPageEntity> infoPageEntities;
    private InformationsAdapter foundListAdapter;
    private ToRefreshLayout toRefreshLayout;
    /**
     * pageNo starts at 1 and grows by one after each successful response. tempPageNo holds
     * pageNo's value from before the request in flight.
     */
    private int infoType, pageNo = 1, tempPageNo = 1;
    private Context mContext;
    private ImageView noDataIV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_found_content, null);
            initView();
        } else {
            ViewParent parent = rootView.getParent();
            if (null != parent) {
                  ViewGroup group = (ViewGroup)parent;
                  group.removeView(rootView);
            }

        }
        return rootView;
    }

    public static FragmentFoundContent newInstance(int type) {
        FragmentFoundContent fragmentFoundContent = new FragmentFoundContent();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragmentFoundContent.setArguments(bundle);
        return fragmentFoundContent;
    }

    private void initView() {
        mContext = getActivity();
        // Falls back to type 3 when the fragment was created without arguments.
        infoType = getArguments() != null ? getArguments().getInt("type") : 3;
        toRefreshLayout = rootView.findViewById(R.id.found_content_refresh);
        contentRV = rootView.findViewById(R.id.found_content_content);
        contentRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        noDataIV = rootView.findViewById(R.id.content_nodata);
        toRefreshLayout.setHeaderView(new ProgressLayout(getActivity()));
        toRefreshLayout.setBottomView(new LoadingView(getActivity()));
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(ToRefreshLayout toRefreshLayout2) {
                // Example: after pages 1 to 3 have loaded, pageNo is 4. A refresh saves 4 and
                // requests page 1. On success pageNo becomes 2; on failure it returns to 4, so
                // load-more continues where it was.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoPage(true);
            }

            @Override
            public void onLoadMore(ToRefreshLayout toRefreshLayout2) {
                // Load-more requests the current pageNo unchanged and only saves it for a
                // rollback.
                tempPageNo = pageNo;
                getInfoPage(false);
            }
        });
        // Tapping the empty-state image hides it and retries through a normal refresh.
        noDataIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noDataIV.setVisibility(View.GONE);
                toRefreshLayout.startRefresh();
            }
        });
        // The initial load goes through startRefresh, so it shows the header and runs onRefresh
        // like a manual pull.
        toRefreshLayout.startRefresh();
    }

    private void getInfoPage(final boolean isRefresh) {
        HttpRequestManager.getInfoPage(mContext, infoType, "", pageNo, new OkHttpClientManager.RequestResultCallback<InfoPageWrapper>() {
            @Override
            public void onResponse(InfoPageWrapper response) {
                // The matching animation is finished before the result is checked, so it stops
                // whether the response succeeded or not.
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                if (response != null && response.getErrCode() == 0) {
                    List<InfoPageWrapper.InfoPageEntity> infoPageEntitySize = response.getObj().getList();
                    // The first success wraps the returned list itself. Later responses modify
                    // that same list in place, which the adapter picks up on notifyDataSetChanged.
                    if (foundListAdapter == null) {
                        infoPageEntities = infoPageEntitySize;
                        foundListAdapter = new InformationsAdapter(mContext, infoPageEntities);
                        contentRV.setAdapter(foundListAdapter);
                    } else {
                        // Once the adapter exists, at least one success has moved pageNo past 1,
                        // so pageNo is 1 here only after a refresh. A refresh therefore replaces
                        // the list, while load-more appends to it.
                        if (pageNo == 1) {
                            infoPageEntities.clear();
                        }
                        infoPageEntities.addAll(infoPageEntitySize);
                        foundListAdapter.notifyDataSetChanged();
                    }
                    // The empty-state image follows the adapter's item count after each successful
                    // response.
                    if (foundListAdapter.getItemCount() == 0) {
                        noDataIV.setVisibility(View.VISIBLE);
                    } else {
                        noDataIV.setVisibility(View.GONE);
                    }
                    pageNo++;
                } else {
                    // Restore the page number from before this request
                    pageNo = tempPageNo;
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // After a failed refresh, the empty-state image appears only if nothing is listed
                // yet. A failed load-more leaves the list and the image as they were.
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                    if (foundListAdapter == null || foundListAdapter.getItemCount() == 0) {
                        noDataIV.setVisibility(View.VISIBLE);
                    } else {
                        noDataIV.setVisibility(View.GONE);
                    }
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                // Restores the page number saved before the request, so the same page is requested
                // again next time.
                pageNo = tempPageNo;
            }
        });
    }
}
