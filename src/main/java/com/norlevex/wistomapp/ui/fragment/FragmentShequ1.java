/*
 * Shows the signed-in user's community feed: a pull-to-refresh list of posts, a header card about
 * the current user, and an add button that picks photos or videos and hands them to a posting
 * screen. Paging state lives in pageNo and tempPageNo. Each request first saves the current page
 * in tempPageNo, and getInfoList's callbacks either advance pageNo or roll it back. getUserInfo
 * fills the header and builds snsEntity, which a header tap passes on. The picker and the posting
 * screen both report back through onActivityResult with request code 3, and a result code of 3
 * from the posting screen starts a new refresh.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.SnsAdapter;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.internet.PhotoChooseUtil;
import com.norlevex.wistomapp.ui.SendSnsActivity;
import com.norlevex.wistomapp.ui.ShequOtherActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.photopicker.Matisse;
import com.norlevex.wistomapp.widget.photopicker.MimeType;
import com.norlevex.wistomapp.widget.photopicker.engine.impl.GlideEngine;
import com.norlevex.wistomapp.widget.photopicker.internal.entity.CaptureStrategy;
import com.norlevex.wistomapp.widget.refresh.RefreshListenerAdapter;
import com.norlevex.wistomapp.widget.refresh.ToRefreshLayout;
import com.norlevex.wistomapp.widget.refresh.footer.LoadingView;
import com.norlevex.wistomapp.widget.refresh.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class FragmentShequ1 extends Fragment {
    /**
     * Inflated once and kept across view recreation, so the list, adapter and header survive as
     * long as this fragment instance does.
     */
    private View rootView;
    private Context mContext;
    private View headerView;
    private TextView nameTV;
    private TextView rankingTV;
    private ImageView headerIV;
    private ToRefreshLayout toRefreshLayout;
    private RecyclerView contentRV;
    /**
     * Next page to request, starting at 1; it is incremented after each successful load, so it
     * always points past the last page shown.
     */
    private int pageNo = 1;
    private List<SnsWrapper.SnsEntity> infoEntities;
    private SnsAdapter listAdapter;
    /**
     * Holds pageNo as it was just before a request, so a failed or rejected response can restore
     * it.
     */
    private int tempPageNo = 1;
    /**
     * Current user's identity packed into a post entity for the profile screen. It stays null
     * until getUserInfo succeeds, so header taps before then do nothing.
     */
    private SnsWrapper.SnsEntity snsEntity;

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shequ, null);
            initView();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned for re-attachment.
            ViewParent parentViewGroup = rootView.getParent();
            if (parentViewGroup != null) {
                ((ViewGroup) parentViewGroup).removeView(rootView);
            }
        }

        return rootView;
    }

    private void initView() {
        mContext=getActivity();
        rootView.findViewById(R.id.shequ_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> deniedPermissions = new ArrayList<>();
                // Fills deniedPermissions with whatever is missing. The request goes through the
                // activity with code 0, so its result reaches the activity's callback rather than
                // this fragment's.
                if (PhotoChooseUtil.isNeedRequestPermissions(mContext, deniedPermissions)) {
                    getActivity().requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 0);
                } else {
                    // The picker accepts any media type, up to 6 items, plus camera capture saved
                    // through the app's file provider; request code 3 links the result to
                    // onActivityResult.
                    Matisse.from(FragmentShequ1.this)
                            .choose(MimeType.ofAll())
                            .countable(false)
                            .maxSelectable(6)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true, "com.norlevex.wistomapp.fileprovider"))
                            .imageEngine(new GlideEngine())
                            .forResult(3);
                }
            }
        });

        toRefreshLayout = (ToRefreshLayout) rootView.findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) rootView.findViewById(R.id.content_content);
        contentRV.setLayoutManager(new LinearLayoutManager(mContext));
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                //频道下边需要分割10dp 可返回此设置
                ColorDecoration decoration = new ColorDecoration();
                // Every position, the header included, gets a transparent 10 dp gap below it.
                decoration.decorationColor = mContext.getResources().getColor(android.R.color.transparent);
                decoration.bottom = DisplayUtil.dip2px(mContext, 10);
                return decoration;
            }
        });
        toRefreshLayout.setHeaderView(new ProgressLayout(mContext));
        toRefreshLayout.setBottomView(new LoadingView(mContext));
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(ToRefreshLayout refreshLayout) {
                // Refresh restarts from page 1 but keeps the old number so it can be restored if
                // the load fails; it also reloads the header data.
                tempPageNo = pageNo;
                pageNo = 1;
                getUserInfo();
                getInfoList(true);
            }

            @Override
            public void onLoadMore(ToRefreshLayout refreshLayout) {
                // Load more asks for the current pageNo, which already points past the last loaded
                // page.
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });


        // Inflated against contentRV only to get its layout params, without attaching. It joins
        // the adapter as a header when the first page arrives.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_shequ_header, contentRV, false);
        nameTV = (TextView) headerView.findViewById(R.id.ranking_user_name);
        rankingTV = (TextView) headerView.findViewById(R.id.ranking_user_ranking);
        headerIV = (ImageView) headerView.findViewById(R.id.ranking_user_header);
        headerView.findViewById(R.id.shequ_user_lable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(snsEntity!=null){
                    startActivity(new Intent(mContext, ShequOtherActivity.class)
                            .putExtra("snsInfo",snsEntity));
                }
            }
        });
        toRefreshLayout.startRefresh();

        getUserInfo();
    }

    /**
     * Loads page pageNo and either replaces or extends the list; isRefresh only decides which
     * loading indicator to close. Example: refresh sets pageNo to 1, success fills the list and
     * pageNo becomes 2. A later load more fetches page 2, appends it and moves to 3. If that call
     * fails, pageNo goes back to tempPageNo, which is 2.
     */
    private void getInfoList(final boolean isRefresh) {
        HttpRequestManager.getSnsPage(mContext, pageNo, -1, new OkHttpClientManager.RequestResultCallback<SnsWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                pageNo = tempPageNo;
            }

            @Override
            public void onResponse(SnsWrapper snsWrapper) {
                if (isRefresh) {
                    toRefreshLayout.finishRefreshing();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                if (snsWrapper == null || snsWrapper.getErrCode() != 0) {
                    pageNo = tempPageNo;
                    return;
                }
                List<SnsWrapper.SnsEntity> loadEntities = snsWrapper.getObj().getList();
                // Only the first successful response creates the adapter and attaches the header.
                // Later responses edit infoEntities in place and call notifyDataSetChanged.
                if (infoEntities == null) {
                    infoEntities = loadEntities;
                    listAdapter = new SnsAdapter(mContext,null, infoEntities);
                    listAdapter.addHeaderView(headerView);
                    contentRV.setAdapter(listAdapter);
                } else {
                    // Page 1 with an adapter already in place means a refresh, so the old posts
                    // are dropped before the new ones are added.
                    if (pageNo == 1) {
                        infoEntities.clear();
                    }
                    infoEntities.addAll(loadEntities);
                    listAdapter.notifyDataSetChanged();
                }
                pageNo++;
            }
        });
    }
    /**
     * Fetches the logged-in user, stores it in GlobalVariable.userInfoEntity, fills the header
     * card and rebuilds snsEntity; an error only shows a toast and leaves the header as it was.
     */
    private void getUserInfo() {
        HttpRequestManager.getLoginInfo(mContext, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(UserInfoWrapper userInfoWrapper) {

                if (userInfoWrapper.getErrCode() == 0) {
                    UserInfoWrapper.UserInfoEntity userInfoEntity = userInfoWrapper.getObj();
                    GlobalVariable.userInfoEntity = userInfoEntity;
                    snsEntity = (new SnsWrapper()).new SnsEntity(0);
                    snsEntity.setUserId(userInfoEntity.getUserId());
                    snsEntity.setUserHeadLogo(userInfoEntity.getHeadLogo());
                    snsEntity.setUserName(userInfoEntity.getNickName());
                    nameTV.setText(userInfoEntity.getNickName());
                    SpannableString ss, ss1;
                    // The count is coloured from index 3, just past the label and its space, up to
                    // length minus 2. Example: a count of 12 gives an 8-character string and
                    // colours indices 3 to 5, the digits and the space after them. A praise count
                    // of 7 gives a 6-character string and colours index 3 only.
                    ss = new SpannableString("动态 " + userInfoEntity.getSnsCount() + " 条,");
                    ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_main)), 3, ss.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss1 = new SpannableString("获赞 " + userInfoEntity.getPraiseSum()+" 条");
                    ss1.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_main)), 3, ss1.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rankingTV.setText(TextUtils.concat(ss, ss1));
                    // The image load is skipped for a null or empty logo and when the host
                    // activity is already destroyed; mContext is the activity returned by
                    // getActivity.
                    if (userInfoEntity.getHeadLogo() != null && !"".equals(userInfoEntity.getHeadLogo()) && !((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext)
                                .load(userInfoEntity.getHeadLogo())
                                .into(headerIV);
                    }
                } else {
                    Toast.makeText(mContext, userInfoWrapper.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On picker success, the picker's own result intent is forwarded to the posting screen
        // with turnRefresh set, reusing request code 3. When that screen returns result code 3,
        // the feed is refreshed.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Matisse.obtainResult(data);
            data.putExtra("turnRefresh",true);
            data.setClass(mContext,SendSnsActivity.class);
            startActivityForResult(data,3);
        }else if(requestCode == 3 && resultCode == 3){
            toRefreshLayout.startRefresh();
        }
    }


}
