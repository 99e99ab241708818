/*
 * Shows a paged ranking list for one period type together with the current user's own ranking.
 * newInstance stores the type in the arguments, and initView reads it back, defaulting to "day".
 * Setting up the view starts a refresh, and its listener calls getInfoList. getInfoList requests
 * page pageNo. On success it fills the user header and replaces or extends the list, then advances
 * pageNo. On failure it restores pageNo from tempPageNo.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.RankingAdapter;
import com.norlevex.wistomapp.entity.RankingListWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.refresh.RefreshListenerAdapter;
import com.norlevex.wistomapp.widget.refresh.ToRefreshLayout;
import com.norlevex.wistomapp.widget.refresh.footer.LoadingView;
import com.norlevex.wistomapp.widget.refresh.header.progresslayout.ProgressLayout;

import java.util.List;

import okhttp3.Request;

public class FragmentRankContent extends Fragment {

    private Context mContext;
    private View rootView;
    private String infoType;
    private TextView nameTV,rankingTV,distanceTV,timeTV;
    private RecyclerView contentRV;
    private ToRefreshLayout toRefreshLayout;
    private ImageView headerIV;

    /**
     * The type is stored in the arguments under "type" and read by initView.
     */
    public static FragmentRankContent newInstance(String type){
        FragmentRankContent fragmentInfoList = new FragmentRankContent();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragmentInfoList.setArguments(bundle);
        return fragmentInfoList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused; on a reuse it is detached from its previous parent
        // first.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_ranking, null);
            initView();
        }else {
            ViewParent parent = rootView.getParent();
            if(parent!=null){
                ((ViewGroup)parent).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(){

        mContext = getActivity();
        infoType = getArguments()!=null?getArguments().getString("type"):"day";

        nameTV = (TextView) rootView.findViewById(R.id.ranking_user_name);
        rankingTV = (TextView) rootView.findViewById(R.id.ranking_user_ranking);
        distanceTV = (TextView) rootView.findViewById(R.id.ranking_user_distance);
        timeTV = (TextView) rootView.findViewById(R.id.ranking_user_time);
        headerIV = (ImageView) rootView.findViewById(R.id.ranking_user_header);

        toRefreshLayout = (ToRefreshLayout) rootView.findViewById(R.id.content_refresh);
        contentRV = (RecyclerView)rootView.findViewById(R.id.content_content);
        contentRV.setLayoutManager(new LinearLayoutManager(mContext));
        // Each row gets a 0.5dp bottom divider in #f5f5f5.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(mContext,0.5f);
                return decoration;
            }
        });
        toRefreshLayout.setHeaderView(new ProgressLayout(mContext));
        toRefreshLayout.setBottomView(new LoadingView(mContext));

        toRefreshLayout.setEnableLoadmore(false);
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(ToRefreshLayout toRefreshLayout) {
                // tempPageNo remembers the page before this request so a failure can roll back; a
                // refresh always restarts at page 1.
                tempPageNo=pageNo;
                pageNo=1;
                getInfoList(true);
            }

            @Override
            public void onLoadMore(ToRefreshLayout toRefreshLayout) {
                // Loading more keeps pageNo, so it requests the page after the last one that
                // loaded.
                tempPageNo=pageNo;
                getInfoList(false);
            }
        });
        // Starts the first load as soon as the view is built.
        toRefreshLayout.startRefresh();
    }

    private List<RankingListWrapper.WayRankingEntity> infoEntities;
    private RankingAdapter listAdapter;
    /**
     * pageNo is the next page to request and advances only after a successful response; tempPageNo
     * is its value before the request in flight.
     */
    private int pageNo=1;
    private int tempPageNo=1;


    /**
     * isRefresh chooses which indicator to stop, on failure as well as on success.
     */
    private void getInfoList(final boolean isRefresh){

        HttpRequestManager.getRankingList(mContext,infoType,pageNo, new OkHttpClientManager.RequestResultCallback<RankingListWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                if(isRefresh){
                    toRefreshLayout.finishRefreshing();
                }else {
                    toRefreshLayout.finishLoadmore();
                }
                // With pageNo 3, a refresh sets tempPageNo to 3 and pageNo to 1; a failed request
                // sets it back to 3.
                pageNo = tempPageNo;
                Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RankingListWrapper response) {
                if(isRefresh){
                    toRefreshLayout.finishRefreshing();
                }else {
                    toRefreshLayout.finishLoadmore();
                }
                if(response!=null&&response.getErrCode()==0){
                    List<RankingListWrapper.WayRankingEntity> dataList = response.getObj().getWayRanking();
                    RankingListWrapper.RankingEntity userRanking= response.getObj().getUserWayRanking();
                    nameTV.setText(userRanking.getNickName());
                    // The header always shows the user's own ranking from the same response as the
                    // list page.
                    rankingTV.setText("第 "+userRanking.getRanking()+" 名");
                    // The summed distance in meters is divided by 1000, so 12345 becomes 12.345
                    // before it is formatted to two decimals.
                    distanceTV.setText(DisplayUtil.getDiceNumberString(userRanking.getSumDistance()/1000.0,2));
                    timeTV.setText(DisplayUtil.time2HHMM(userRanking.getSumConsumeTime()));
                    // A null or empty logo keeps the current image, as does a screen already closed.
                    if(userRanking.getHeadLogo()!=null&&!"".equals(userRanking.getHeadLogo())&&!((Activity) mContext).isDestroyed()){
                        Glide.with(mContext).load(userRanking.getHeadLogo()).into(headerIV);
                    }

                    // The first success adopts the response list as the adapter's backing list;
                    // after that, page 1 clears it before adding and other pages append.
                    if(listAdapter==null){
                        infoEntities=dataList;
                        listAdapter = new RankingAdapter(mContext,infoEntities);
                        contentRV.setAdapter(listAdapter);
                    }else{
                        if(pageNo==1){
                            infoEntities.clear();
                        }
                        infoEntities.addAll(dataList);
                        listAdapter.notifyDataSetChanged();
                    }
                    // After a refresh succeeds pageNo becomes 2, so the next load-more asks for
                    // page 2.
                    pageNo++;
                }else {
                    // A null response or a non-zero errCode restores the page number, and the
                    // toast shows the server message or a generic network notice.
                    pageNo=tempPageNo;
                    Toast.makeText(mContext, response!=null?response.getErrMsg():"网络可能有点问题~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
