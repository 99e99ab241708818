/*
 * Shows a paginated feed of community posts under a header card with the signed-in user's name,
 * post count, like total and avatar. Pull-to-refresh and load-more both go through getInfoList,
 * which shares the pageNo and tempPageNo counters so that a failed request can put the paging
 * position back. getUserInfo fills the header and builds the snsEntity used to open the user's own
 * profile. Local broadcasts from other screens remove deleted posts, copy like changes into the
 * list, and show the new-message dot. The add button opens a media picker, and the picker's result
 * is forwarded to SendSnsActivity.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.BaseTypeAdapter;
import com.norlevex.wistomapp.adapter.BaseTypeEntity;
import com.norlevex.wistomapp.adapter.SnsAdapter;
import com.norlevex.wistomapp.entity.SnsDetailWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.internet.PhotoChooseUtil;
import com.norlevex.wistomapp.ui.SendSnsActivity;
import com.norlevex.wistomapp.ui.ShequOtherActivity;
import com.norlevex.wistomapp.ui.SnsDetailActivity;
import com.norlevex.wistomapp.ui.SnsMessageActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.photopicker.Matisse;
import com.norlevex.wistomapp.widget.photopicker.MimeType;
import com.norlevex.wistomapp.widget.photopicker.engine.impl.GlideEngine;
import com.norlevex.wistomapp.widget.photopicker.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Acts as the adapter's item-click callback, so tapping a post opens its detail screen.
 */
public class FragmentShequ extends Fragment implements BaseTypeAdapter.OnItemClickCallBack{

    /**
     * Cached across view recreation, so the list, adapter and header survive and initView runs
     * only on the first onCreateView.
     */
    private View rootView;
    private Context mContext;
    private SmartRefreshLayout toRefreshLayout;
    private RecyclerView contentRV;

    private SnsAdapter listAdapter;
    /**
     * This same list object is handed to the adapter and is then changed in place. Null means no
     * page has loaded yet, and the receiver checks for that before touching it.
     */
    private List<SnsWrapper.SnsEntity> infoEntities;
    private View headerView;
    private TextView nameTV,rankingTV,praiseSumTV;
    private ImageView headerIV;
    /**
     * Stays null until getUserInfo succeeds, and clicks on the header label do nothing until then.
     */
    private SnsWrapper.SnsEntity snsEntity;

    /**
     * pageNo is the next page to request and tempPageNo is a snapshot taken before each request.
     * For example, with pageNo 3 a failed load-more restores 3, while a refresh sets 1, goes to 2
     * on success, and goes back to 3 on failure.
     */
    private int pageNo = 1;
    private int tempPageNo = 1;
    private MyBroadcastReceiver mBroadcastReceiver;
    /**
     * Action names for local broadcasts this fragment listens to; SHEQU_ID is the int extra key
     * that carries a deleted post's id.
     */
    public static final String SHEQU_DELETE = "com.norlevex.wisdomapp.shequdelete";
    public static final String SHEQU_ID = "deleteId";
    public static final String SHEQU_REFRESH = "com.norlevex.wisdomapp.shequrefresh";
    public static final String SHEQU_PRAISED = "com.norlevex.wisdomapp.shequpraised";
    public static final String SHEQU_MESSAGE = "com.norlevex.wisdomapp.shequmessage";
    private ImageView messageRedIV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the cached view is detached from its old parent first, because a View can
        // have only one parent and adding it again would throw.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_shequ, null);
            initView();
        }else{
            ViewParent vp = rootView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup)vp;
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(){
        // The host activity; getUserInfo later casts it to Activity to check whether it has been
        // destroyed.
        mContext = getActivity();

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(SHEQU_DELETE);
        intentFilter2.addAction(SHEQU_REFRESH);
        intentFilter2.addAction(SHEQU_PRAISED);
        intentFilter2.addAction(SHEQU_MESSAGE);
        mBroadcastReceiver = new MyBroadcastReceiver();
        // Registered once, together with the cached view, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter2);

        messageRedIV = (ImageView) rootView.findViewById(R.id.shequ_message_red);

        rootView.findViewById(R.id.shequ_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is hidden before the message screen opens, and a SHEQU_MESSAGE broadcast
                // shows it again.
                messageRedIV.setVisibility(View.INVISIBLE);
                startActivity(new Intent(mContext, SnsMessageActivity.class));
            }
        });

        rootView.findViewById(R.id.shequ_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> needRequestPermissionList = new ArrayList<>();
                // The helper fills the list with permissions still missing. The picker opens only
                // when none are missing, so after granting the user taps again.
                if(PhotoChooseUtil.isNeedRequestPermissions(mContext, needRequestPermissionList)){
                    getActivity().requestPermissions(
                            needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                            0
                    );
                }else{
                    // Lets the user pick up to six items of any media type or take one with the
                    // camera through the file provider. The result comes back to onActivityResult
                    // with request code 3.
                    Matisse.from(FragmentShequ.this)
                            .choose(MimeType.ofAll())
                            .countable(false)
                            .maxSelectable(6)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true,"com.norlevex.wistomapp.fileprovider"))
                            .imageEngine(new GlideEngine())
                            .forResult(3);
                }
            }
        });
        toRefreshLayout = rootView.findViewById(R.id.content_refresh);
        contentRV = rootView.findViewById(R.id.content_content);

        contentRV.setLayoutManager(new LinearLayoutManager(mContext));
        // Every row, the header included, gets 10dp of transparent spacing below it.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                UniversalItemDecoration.ColorDecoration decoration = new UniversalItemDecoration.ColorDecoration();
                decoration.decorationColor = mContext.getResources().getColor(android.R.color.transparent);
                decoration.bottom = DisplayUtil.dip2px(mContext, 10);
                return decoration;
            }
        });

        toRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The current page is saved before restarting at page 1, so a failed refresh
                // leaves load-more where it was. The header stats are reloaded as well.
                tempPageNo = pageNo;
                pageNo = 1;
                getUserInfo();
                getInfoList(true);
            }
        });
        toRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Requests the current pageNo without changing it; only a successful response
                // advances it.
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });

        // Inflated with the RecyclerView as parent only for layout params and not attached. It is
        // added to the adapter when the first page arrives.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_shequ_header, contentRV, false);
        nameTV = headerView.findViewById(R.id.ranking_user_name);
        rankingTV = headerView.findViewById(R.id.ranking_user_ranking);
        praiseSumTV = headerView.findViewById(R.id.ranking_user_praise);
        headerIV = headerView.findViewById(R.id.ranking_user_header);
        headerView.findViewById(R.id.shequ_user_lable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snsEntity != null) {
                    startActivity(new Intent(mContext, ShequOtherActivity.class).putExtra("snsInfo", snsEntity));
                }
            }
        });

        // Shows the refresh indicator and fires the refresh listener above, which loads page 1.
        toRefreshLayout.autoRefresh();
        getUserInfo();
    }

    /**
     * 获取社区列表
     */
    private void getInfoList(final boolean isRefresh){
        HttpRequestManager.getSnsPage(mContext,pageNo,-1,new OkHttpClientManager.RequestResultCallback<SnsWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                // The indicator that started the request is finished on every outcome so it does
                // not keep spinning.
                if (isRefresh) {
                    toRefreshLayout.finishRefresh();
                } else {
                    toRefreshLayout.finishLoadmore();
                }
                pageNo = tempPageNo;
            }

            @Override
            public void onResponse(SnsWrapper loginInfoWrapper) {
                if (isRefresh) {
                    toRefreshLayout.finishRefresh();
                } else {
                    toRefreshLayout.finishLoadmore();
                }

                // An error code of 0 means success; a null wrapper or any other code restores the
                // saved page.
                if(loginInfoWrapper != null && loginInfoWrapper.getErrCode() == 0){
                    List<SnsWrapper.SnsEntity> list = loginInfoWrapper.getObj().getList();
                    // The first successful response adopts the returned list as the backing list
                    // and builds the adapter with the header. After that, a page-1 response
                    // replaces the contents and later pages append.
                    if(infoEntities == null){
                        infoEntities = list;
                        listAdapter = new SnsAdapter(mContext, null, infoEntities);
                        listAdapter.addHeaderView(headerView);
                        listAdapter.setOnItemClickCallBack(FragmentShequ.this);
                        contentRV.setAdapter(listAdapter);
                    }else{
                        if (pageNo == 1) {
                            infoEntities.clear();
                        }
                        infoEntities.addAll(list);
                        listAdapter.notifyDataSetChanged();
                    }
                    // For example, after page 1 loads pageNo becomes 2, which the next load-more
                    // requests.
                    pageNo = pageNo + 1;
                } else {
                    pageNo = tempPageNo;
                }
            }
        });
    }

    private void getUserInfo() {
        HttpRequestManager.getLoginInfo(mContext, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(UserInfoWrapper loginInfoWrapper) {
                        // On success the user entity is also stored in GlobalVariable for other
                        // screens. A post entity with id 0 is built only to carry the user's id,
                        // avatar and name to the profile screen.
                        if (loginInfoWrapper.getErrCode() == 0) {
                            UserInfoWrapper userInfoWrapper = loginInfoWrapper;
                            UserInfoWrapper.UserInfoEntity userInfoEntity = userInfoWrapper.getObj();
                            GlobalVariable.userInfoEntity = userInfoEntity;
                            SnsWrapper wrapper = new SnsWrapper();
                            snsEntity = wrapper.new SnsEntity(0);
                            snsEntity.setUserId(userInfoEntity.getUserId());
                            snsEntity.setUserHeadLogo(userInfoEntity.getHeadLogo());
                            snsEntity.setUserName(userInfoEntity.getNickName());
                            nameTV.setText(userInfoEntity.getNickName());
                            // The suffix is a space plus a one-character unit, so the span over
                            // the last two characters shrinks the unit to 80%. For example, a
                            // count of 12 gives a four-character string and the span covers
                            // positions 2 to 4.
                            SpannableString rankingSS = new SpannableString(userInfoEntity.getSnsCount()+" 条");
                            rankingSS.setSpan(new RelativeSizeSpan(0.8f), rankingSS.length()-2, rankingSS.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            SpannableString praiseSS = new SpannableString(userInfoEntity.getPraiseSum()+" 个");
                            praiseSS.setSpan(new RelativeSizeSpan(0.8f), praiseSS.length()-2, praiseSS.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            rankingTV.setText(rankingSS);
                            praiseSumTV.setText(praiseSS);
                            // Glide.with throws for a destroyed activity, so the avatar loads only
                            // while the activity is alive and the URL is non-empty.
                            if (userInfoEntity.getHeadLogo() != null && !"".equals(userInfoEntity.getHeadLogo()) && !((Activity) mContext).isDestroyed()) {
                                Glide.with(mContext).load(userInfoEntity.getHeadLogo()).into(headerIV);
                            }
                        } else {
                            Toast.makeText(mContext, loginInfoWrapper.getErrMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in initView.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onItemClick(BaseTypeEntity baseTypeEntity, int position) {
        // Every item the adapter reports is cast to a post entity, and its id is passed under the
        // "snsId" extra.
        startActivity(new Intent(mContext, SnsDetailActivity.class).putExtra("snsId", ((SnsWrapper.SnsEntity) baseTypeEntity).getId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 with RESULT_OK is the picker returning. The result Intent itself, with
        // its extras, is redirected to SendSnsActivity. That screen reuses code 3 and reports a
        // new post with result code 3, which refreshes the feed.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Matisse.obtainResult(data);
            data.putExtra("turnRefresh", true);
            data.setClass(mContext, SendSnsActivity.class);
            startActivityForResult(data, 3);
        } else if (requestCode == 3 && resultCode == 3) {
            toRefreshLayout.autoRefresh();
        }
    }

    /**
     * Runs each action against the shared list and header. LocalBroadcastManager delivers on the
     * main thread, so touching views here is allowed.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SHEQU_DELETE) && infoEntities != null) {
                // A missing extra yields -1, which only a post whose id is -1 would match.
                int deleteId = intent.getIntExtra(SHEQU_ID, -1);
                SnsWrapper.SnsEntity delete = null;
                // The match is only recorded here and removed after the loop, so the list is not
                // changed while it is being iterated.
                for (SnsWrapper.SnsEntity entity : infoEntities) {
                    if (deleteId == entity.getId()) {
                        delete = entity;
                        break;
                    }
                }
                if (delete != null) {
                    infoEntities.remove(delete);
                    listAdapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals(SHEQU_MESSAGE)) {
                // A new message shows the dot and reloads the header counts.
                messageRedIV.setVisibility(View.VISIBLE);
                getUserInfo();
            } else if (intent.getAction().equals(SHEQU_REFRESH)) {
                getUserInfo();
            } else if (intent.getAction().equals(SHEQU_PRAISED) && infoEntities != null) {
                // The sender puts the updated post detail, serialized, under "infoPageEntity".
                // Only the post with the same id in the loaded pages is updated.
                SnsDetailWrapper.SnsDetailEntity entity = (SnsDetailWrapper.SnsDetailEntity)intent.getExtras().getSerializable("infoPageEntity");
                SnsWrapper.SnsEntity praiseSns = null;
                for (SnsWrapper.SnsEntity snsEntity : infoEntities) {
                    if (entity.getId() == snsEntity.getId()) {
                        // The liked-users list is replaced with the detail's list; the count is set
                        // to that size and the post is marked as praised while the list has entries.
                        if (entity.getPraised() != null && entity.getPraised().size() > 0) {
                            List<SnsWrapper.PraisedUser> praisedUsers = snsEntity.getPraisedUser();
                            if (praisedUsers == null) {
                                praisedUsers = new ArrayList<>();
                            } else {
                                praisedUsers.clear();
                            }
                            // Each liker from the detail becomes a PraisedUser carrying only the
                            // user id and avatar. Creating the inner-class instance needs an
                            // enclosing SnsWrapper.
                            for (SnsDetailWrapper.Praised praised : entity.getPraised()) {
                                SnsWrapper snsWrapper = new SnsWrapper();
                                SnsWrapper.PraisedUser praisedUser = snsWrapper.new PraisedUser();
                                praisedUser.setUserId(praised.getUserId());
                                praisedUser.setHeadLogo(praised.getUserHeadLogo());
                                praisedUsers.add(praisedUser);
                            }
                            snsEntity.setPraisedUser(praisedUsers);
                            snsEntity.setPraiseNum(entity.getPraised().size());
                            snsEntity.setPraise(true);
                        } else {
                            // With no likers left, the list is emptied, the count set to 0 and the
                            // liked flag cleared.
                            snsEntity.setPraisedUser(new ArrayList<SnsWrapper.PraisedUser>());
                            snsEntity.setPraiseNum(0);
                            snsEntity.setPraise(false);
                        }
                        praiseSns = snsEntity;
                        break;
                    }
                }
                // The adapter is redrawn only when the post is among the loaded pages.
                if (praiseSns != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
