/*
 * Shows one other user's posts, taken from the serialized "snsInfo" extra, as a paged list with
 * pull-to-refresh and load-more, next to an honor panel that the two header tabs switch between.
 * The refresh listener calls getInfoList, which fetches one page for that user's id. On the first
 * success it builds the adapter; after that it replaces or extends the shared infoEntities list.
 * pageNo is the next page to request, and tempPageNo keeps its value from before each request so a
 * failed call can put it back. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, keeps the list and the post count in step with delete, count and praise broadcasts
 * sent from other screens.
 */
package com.norlevex.wistomapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.SnsOthersAdapter;
import com.norlevex.wistomapp.entity.SnsDetailWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.refresh.RefreshListenerAdapter;
import com.norlevex.wistomapp.widget.refresh.ToRefreshLayout;
import com.norlevex.wistomapp.widget.refresh.footer.LoadingView;
import com.norlevex.wistomapp.widget.refresh.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ShequOtherActivity extends BaseFragmentActivity {
    /**
     * The user whose posts are shown, read from the intent in onCreate. Its name, id and logo are
     * dereferenced there without a null check, so the extra must be present.
     */
    private SnsWrapper.SnsEntity userSnsInfo;
    private TextView stateTV;
    private TextView honorTV;
    private ScrollView honorSV;
    private TextView nameTV;
    private TextView snsCountTV;
    private ImageView headerIV;
    private ToRefreshLayout toRefreshLayout;//刷新控件
    private RecyclerView contentRV;
    private SnsOthersAdapter listAdapter;
    /**
     * Next page to request. It starts at 1 and goes up after each successful response, so after
     * pages 1 and 2 have loaded it holds 3.
     */
    private int pageNo = 1;
    /**
     * Holds pageNo as it was before the current request. onError and a non-zero errCode copy it
     * back, so a failed refresh or load-more leaves paging where it was.
     */
    private int tempPageNo = 1;
    /**
     * Post count behind the header text, kept so that a "shequrefresh" broadcast can show one
     * fewer. setUserSnsCount stores 1 here when it is given 0.
     */
    private int currCount = 0;
    /**
     * Backing list of SnsOthersAdapter, shared with it by reference. It stays null until the first
     * successful page, and the receiver checks for that before touching it.
     */
    private List<SnsWrapper.SnsEntity> infoEntities;
    private MyBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the views exist. LocalBroadcastManager delivers on the
        // main thread, which is busy until onCreate returns, so the handlers always find the views
        // in place.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlevex.wisdomapp.shequdelete");
        filter.addAction("com.norlevex.wisdomapp.shequrefresh");
        filter.addAction("com.norlevex.wisdomapp.shequpraised");
        mBroadcastReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        userSnsInfo = (SnsWrapper.SnsEntity) getIntent().getSerializableExtra("snsInfo");

        setContentView(R.layout.activity_shequ_other);
        stateTV = (TextView) findViewById(R.id.shequ_other_state);
        honorTV = (TextView) findViewById(R.id.shequ_other_honor);
        honorSV = (ScrollView) findViewById(R.id.shequ_other_honor_content);
        nameTV = (TextView) findViewById(R.id.shequ_other_name);
        snsCountTV = (TextView) findViewById(R.id.shequ_other_sns_count);
        headerIV = (ImageView) findViewById(R.id.shequ_other_header);

        // Shows the list tab: the honor panel goes INVISIBLE, which keeps its layout space, and
        // this tab's text is darkened. toRefreshLayout is assigned further down, which works
        // because clicks only arrive after onCreate has finished.
        stateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                honorSV.setVisibility(View.INVISIBLE);
                toRefreshLayout.setVisibility(View.VISIBLE);
                stateTV.setTextColor(getResources().getColor(R.color.color_333333));
                honorTV.setTextColor(getResources().getColor(R.color.color_999999));
            }
        });

        honorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                honorSV.setVisibility(View.VISIBLE);
                toRefreshLayout.setVisibility(View.INVISIBLE);
                stateTV.setTextColor(getResources().getColor(R.color.color_999999));
                honorTV.setTextColor(getResources().getColor(R.color.color_333333));
            }
        });

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        contentRV.setLayoutManager(linearLayoutManager);
        // Adds a transparent 10dp gap below every list item.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                UniversalItemDecoration.ColorDecoration decoration =
                        new UniversalItemDecoration.ColorDecoration();
                decoration.decorationColor = getResources().getColor(android.R.color.transparent);
                decoration.bottom = DisplayUtil.dip2px(ShequOtherActivity.this, 10);
                return decoration;
            }
        });

        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));

        //刷新监听
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final ToRefreshLayout refreshLayout) {
                // Pull-to-refresh remembers the current page, then asks for page 1, which
                // onResponse treats as a reset. Example: with pageNo 4, page 1 is requested;
                // success leaves pageNo at 2, and failure restores 4.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }

            @Override
            public void onLoadMore(final ToRefreshLayout refreshLayout) {
                // Load-more requests pageNo unchanged, and it only advances after a successful
                // response.
                tempPageNo = pageNo;
                getInfoList(false);
            }
        });
        // Starts a refresh on the widget. The list itself is filled only through the getInfoList
        // calls made by the listener above.
        toRefreshLayout.startRefresh();


        // Name and avatar come from the intent entity rather than the network, so they show before
        // any page arrives. A null or empty logo leaves headerIV as it is laid out.
        nameTV.setText(userSnsInfo.getUserName());
        if (userSnsInfo.getUserHeadLogo() != null && !"".equals(userSnsInfo.getUserHeadLogo())) {
            Glide.with(this).load(userSnsInfo.getUserHeadLogo()).into(headerIV);
        }
    }

    //顶部发布动态数
    private void setUserSnsCount(int snsCount) {
        // The stored count is raised to 1 when the server reports 0, while the text still shows
        // the real value. A later "shequrefresh" then displays 1 - 1 = 0.
        this.currCount = snsCount;
        if (currCount == 0) {
            currCount = 1;
        }
        String string = "动态 " + snsCount + " 条";
        SpannableString spannableString = new SpannableString(string);
        // Colors only the number. The text is "动态 " (3 chars), then the number, then " 条" (2
        // chars). For 12 posts the string has 7 chars, and the span covers indexes 3 to 5, exactly
        // "12".
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_main)),
                3, string.length() - 2
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        snsCountTV.setText(spannableString);
    }

    private void getInfoList(final boolean isRefresh) {
        HttpRequestManager.getSnsPage(this, pageNo, userSnsInfo.getUserId(),
                new OkHttpClientManager.RequestResultCallback<SnsWrapper>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Stops whichever indicator this call was started for, on failure here
                        // just as on success below.
                        if (isRefresh) {
                            toRefreshLayout.finishRefreshing();
                        } else {
                            toRefreshLayout.finishLoadmore();
                        }
                        // Undoes a refresh's reset to 1 (for load-more pageNo was never changed),
                        // so the next attempt asks for the same page as before.
                        pageNo = tempPageNo;
                    }

                    @Override
                    public void onResponse(SnsWrapper snsWrapper) {
                        if (isRefresh) {
                            toRefreshLayout.finishRefreshing();
                        } else {
                            toRefreshLayout.finishLoadmore();
                        }
                        if (snsWrapper != null && snsWrapper.getErrCode() == 0) {
                            List<SnsWrapper.SnsEntity> infoEntityList = snsWrapper.getObj().getList();
                            // First success: the returned list object itself becomes infoEntities,
                            // and the adapter is created just this once. The header count comes
                            // from getTotalRow.
                            if (listAdapter == null) {
                                setUserSnsCount(snsWrapper.getObj().getTotalRow());
                                infoEntities = infoEntityList;
                                listAdapter = new SnsOthersAdapter(ShequOtherActivity.this, infoEntities);
                                contentRV.setAdapter(listAdapter);
                            } else {
                                // Later responses: page 1 means a refresh, so the count is reread
                                // and the old items are dropped before the new ones are added. Any
                                // other page is appended.
                                if (pageNo == 1) {
                                    setUserSnsCount(snsWrapper.getObj().getTotalRow());
                                    infoEntities.clear();
                                }
                                infoEntities.addAll(infoEntityList);
                                listAdapter.notifyDataSetChanged();
                            }
                            // Advances only on success, so pageNo always names the page after the
                            // last one loaded.
                            pageNo++;
                        }else {
                            pageNo = tempPageNo;
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A deleted post is matched by the "deleteId" extra, which is -1 when absent. The loop
            // breaks before the removal, so the shared list is never changed while it is being
            // iterated.
            if (intent.getAction().equals("com.norlevex.wisdomapp.shequdelete")) {
                if (infoEntities != null) {
                    int deleteID = intent.getIntExtra("deleteId", -1);
                    SnsWrapper.SnsEntity deleteSnsEntity = null;
                    for (SnsWrapper.SnsEntity snsEntity : infoEntities) {
                        if (deleteID == snsEntity.getId()) {
                            deleteSnsEntity = snsEntity;
                            break;
                        }
                    }
                    if (deleteSnsEntity != null) {
                        infoEntities.remove(deleteSnsEntity);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } else if (intent.getAction().equals("com.norlevex.wisdomapp.shequrefresh")) {
                // Shows one fewer post than currCount; for example, 5 becomes 4.
                setUserSnsCount(currCount - 1);
            } else if (intent.getAction().equals("com.norlevex.wisdomapp.shequpraised")) {
                // Nothing has loaded yet, so there is no entry to update.
                if (infoEntities == null) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                SnsDetailWrapper.SnsDetailEntity detailEntity = (SnsDetailWrapper.SnsDetailEntity) bundle.getSerializable("infoPageEntity");
                SnsWrapper.SnsEntity need = null;
                // Finds the post with the broadcast entity's id and rewrites its praise data from
                // the fresh detail: praiser ids and head logos, a count equal to the praiser list
                // size, and the praise flag set whenever that list is non-empty. An existing
                // praisedUser list is cleared and refilled in place.
                for (SnsWrapper.SnsEntity snsEntity : infoEntities) {
                    if (detailEntity.getId() == snsEntity.getId()) {
                        need = snsEntity;
                        if (detailEntity.getPraised() != null && detailEntity.getPraised().size() > 0) {
                            List<SnsWrapper.PraisedUser> praisedUserList = snsEntity.getPraisedUser();
                            if (praisedUserList == null) {
                                praisedUserList = new ArrayList<>();
                            } else {
                                praisedUserList.clear();
                            }
                            for (SnsDetailWrapper.Praised praised : detailEntity.getPraised()) {
                                // PraisedUser is an inner class, so a throwaway SnsWrapper is
                                // created to serve as its enclosing instance.
                                SnsWrapper.PraisedUser user = new SnsWrapper().new PraisedUser();
                                user.setUserId(praised.getUserId());
                                user.setHeadLogo(praised.getUserHeadLogo());
                                praisedUserList.add(user);
                            }
                            snsEntity.setPraisedUser(praisedUserList);
                            snsEntity.setPraiseNum(detailEntity.getPraised().size());
                            snsEntity.setPraise(true);
                        } else {
                            // No praisers: the post is reset to an empty list, a count of 0 and
                            // the not-praised state.
                            snsEntity.setPraisedUser(new ArrayList<SnsWrapper.PraisedUser>());
                            snsEntity.setPraiseNum(0);
                            snsEntity.setPraise(false);
                        }
                        break;
                    }
                }
                // Redraws the list only when a matching post was found.
                if (need != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
