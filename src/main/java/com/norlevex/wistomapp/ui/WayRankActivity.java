/*
 * Shows one way's user ranking. onCreate reads the way id from the intent, sets up the list and
 * pull-to-refresh, then starts a refresh that calls getInfoList. getInfoList asks
 * HttpRequestManager for the ranking, fills the current user's card from the returned sport
 * record, and fills or replaces the list rows. pageNo and tempPageNo are shared between the
 * refresh listener and the callbacks: a refresh saves the old page and resets to 1, a success
 * advances pageNo, and a failure restores the saved value.
 */
package com.norlevex.wistomapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.WayRankAdapter;
import com.norlevex.wistomapp.entity.WayRankWrapper;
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

public class WayRankActivity extends BaseFragmentActivity {

    /**
     * Page the next response counts as; starts at 1 and is incremented after each successful
     * response.
     */
    private int pageNo = 1;
    /**
     * Page value saved before a refresh, so it can be put back when the request fails or returns a
     * non-zero error code.
     */
    private int tempPageNo = pageNo;

    private int wayId;
    /**
     * The same list object is handed to the adapter, so later responses clear and refill it in
     * place and notifyDataSetChanged sees the change.
     */
    private List<WayRankWrapper.WayRankEntity> infoEntities;

    private FrameLayout userDataFL;
    private TextView userNameTV, userDistanceTV, userRankTV;
    private ImageView userHeaderIV;


    private ToRefreshLayout toRefreshLayout;
    private WayRankAdapter listAdapter;
    private RecyclerView contentRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_way_rank);

        // getExtras() must be non-null here; a missing "wayId" key yields 0.
        wayId = getIntent().getExtras().getInt("wayId");
        ((TextView) findViewById(R.id.title_name)).setText(getIntent().getExtras().getString("wayName", "智能步道"));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.anim_exit_from_bottom);
            }
        });

        userDataFL = (FrameLayout) findViewById(R.id.way_user_data);

        userNameTV = (TextView) findViewById(R.id.way_user_name);
        userDistanceTV = (TextView) findViewById(R.id.way_user_distance);
        userRankTV = (TextView) findViewById(R.id.way_user_rank);
        userHeaderIV = (ImageView) findViewById(R.id.way_user_header);

        toRefreshLayout = (ToRefreshLayout) findViewById(R.id.content_refresh);
        contentRV = (RecyclerView) findViewById(R.id.content_content);

        contentRV.setLayoutManager(new LinearLayoutManager(this));
        // Every row gets a light grey bottom divider 0.5dp high, converted to pixels for this
        // screen's density.
        contentRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.parseColor("#f5f5f5");
                decoration.bottom = DisplayUtil.dip2px(WayRankActivity.this, 0.5f);
                return decoration;
            }
        });


        toRefreshLayout.setHeaderView(new ProgressLayout(this));
        toRefreshLayout.setBottomView(new LoadingView(this));
        // With load-more off, getInfoList is only reached from onRefresh, so isRefresh is true in
        // practice.
        toRefreshLayout.setEnableLoadmore(false);
        toRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final ToRefreshLayout refreshLayout) {
                // Save the current page before resetting to 1, so a failed refresh can restore it.
                tempPageNo = pageNo;
                pageNo = 1;
                getInfoList(true);
            }
        });
        // Fires onRefresh, so the first load runs through the same listener as a manual pull.
        toRefreshLayout.startRefresh();
    }

    /**
     * isRefresh only selects which indicator to stop; the request itself carries wayId but not
     * pageNo.
     */
    private void getInfoList(final boolean isRefresh) {
        HttpRequestManager.getUserRankByWay(this, wayId, new OkHttpClientManager.RequestResultCallback<WayRankWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                // The indicator is stopped first, so the spinner ends even when the request fails.
                if (isRefresh)
                    toRefreshLayout.finishRefreshing();
                else
                    toRefreshLayout.finishLoadmore();
                // Undoes the reset made in onRefresh.
                pageNo = tempPageNo;
                Toast.makeText(WayRankActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(WayRankWrapper response) {
                if (isRefresh)
                    toRefreshLayout.finishRefreshing();
                else
                    toRefreshLayout.finishLoadmore();
                // A non-zero error code restores the page like a network failure, but shows no
                // toast.
                if (response != null && response.getErrCode() == 0) {
                    // getObj() and getPager() are used without null checks once errCode is 0.
                    List<WayRankWrapper.WayRankEntity> list = response.getObj().getPager().getList();
                    WayRankWrapper.Sport sport = response.getObj().getSport();
                    // With no sport record in the response, the user card is hidden.
                    if (sport != null) {
                        userDataFL.setVisibility(View.VISIBLE);
                        // A null or empty head logo shows the placeholder instead of calling
                        // Glide; a screen already closed loads nothing.
                        if (sport.getHeadLogo() == null || "".equals(sport.getHeadLogo())) {
                            userHeaderIV.setImageResource(R.mipmap.way_select_rank_none);
                        } else if (!isDestroyed()) {
                            Glide.with(WayRankActivity.this).load(sport.getHeadLogo()).into(userHeaderIV);
                        }
                        // The user's rank is shown as plain digits.
                        userRankTV.setText(String.valueOf(sport.getNumber()));
                        userNameTV.setText(sport.getNickName());
                        // The raw distance is divided by 1000.0 and formatted with 2 as the digit
                        // count, e.g. 2350 becomes 2.35 before getDistance appends the unit.
                        userDistanceTV.setText(getDistance(DisplayUtil.getDiceNumberString(sport.getDistance() / 1000.0, 2)));
                    } else {
                        userDataFL.setVisibility(View.GONE);
                    }
                    // On the first successful response, the returned list itself becomes the
                    // backing list.
                    if (listAdapter == null) {
                        infoEntities = list;
                        listAdapter = new WayRankAdapter(WayRankActivity.this, infoEntities);
                        contentRV.setAdapter(listAdapter);
                    } else {
                        // After a refresh pageNo is 1, so the old rows are cleared and replaced
                        // rather than appended to.
                        if (pageNo == 1)
                            infoEntities.clear();
                        infoEntities.addAll(list);
                        listAdapter.notifyDataSetChanged();
                    }
                    // Moves past the page just applied; the next refresh saves this value in
                    // tempPageNo.
                    pageNo++;
                } else {
                    pageNo = tempPageNo;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the title back button.
        finish();
        overridePendingTransition(0, R.anim.anim_exit_from_bottom);
    }

    /**
     * Appends the two-character kilometre unit and shrinks only those two characters to half size,
     * e.g. "2.35" becomes a six-character string with the span on indices 4 to 6.
     */
    private SpannableString getDistance(String d) {
        String ding = d + "公里";
        SpannableString result = new SpannableString(ding);
        result.setSpan(new RelativeSizeSpan(0.5f), ding.length() - 2, ding.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
