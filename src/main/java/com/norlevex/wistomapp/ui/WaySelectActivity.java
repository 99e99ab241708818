/*
 * Lets the user pick a walking route, view its details and top-ranked users, and launch the run
 * screen for it. onCreate binds the views and calls getWayInfo, whose callback stores the server's
 * route list in wayData, selects the first route into waysEntity and renders it through
 * showWayInfo. Picking another route from the ActionWaysDialog replaces waysEntity and renders it
 * again, and an upward fling on the data panel opens the ranking for the current route. The start
 * button is wired only after a successful load, and its handler reads waysEntity to choose one of
 * four run activities, forwarding the targetDistance extra.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.ActionWaysDialog;
import com.norlevex.wistomapp.widget.LoadingDialog;

import okhttp3.Request;

/**
 * 选择线路
 */

public class WaySelectActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView wayMapIV;
    private FrameLayout positionRL;
    private LinearLayout dataLL;
    private TextView wayNameTV, wayDistanceTV, wayPeopleTV;
    private TextView rankName1TV, rankName2TV, rankName3TV;
    private TextView rankDis1TV, rankDis2TV, rankDis3TV;
    private ImageView rankHeader1IV, rankHeader2IV, rankHeader3IV;

    /**
     * Full route list from the last successful load; it is null until then, which is why onClick
     * returns early while it is unset.
     */
    private WayWrapper.WayData wayData;
    private ActionWaysDialog actionWaysDialog;
    /**
     * Set to the first route on load and replaced by each pick in the dialog; both the start
     * button and the upward fling read it.
     */
    private WayWrapper.WaysEntity waysEntity;// 选中的路线
    private GestureDetectorCompat mDetector;

    /**
     * Marker icon size in pixels, used both as the LayoutParams size and to offset the margins so
     * the icon's bottom center lands on the device point.
     */
    private int positionWidth = 104, positionHeight = 76;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_way_select);
        wayMapIV = (ImageView) findViewById(R.id.music_running_content);
        positionRL = (FrameLayout) findViewById(R.id.music_running_position_al);
        findViewById(R.id.result_back).setOnClickListener(this);
        dataLL = (LinearLayout) findViewById(R.id.way_select_data);
        wayNameTV = (TextView) findViewById(R.id.way_select_way_name);
        wayDistanceTV = (TextView) findViewById(R.id.way_select_way_distance);
        wayPeopleTV = (TextView) findViewById(R.id.way_select_people);
        rankName1TV = (TextView) findViewById(R.id.way_select_rank1_name);
        rankName2TV = (TextView) findViewById(R.id.way_select_rank2_name);
        rankName3TV = (TextView) findViewById(R.id.way_select_rank3_name);
        rankDis1TV = (TextView) findViewById(R.id.way_select_rank1_distance);
        rankDis2TV = (TextView) findViewById(R.id.way_select_rank2_distance);
        rankDis3TV = (TextView) findViewById(R.id.way_select_rank3_distance);
        rankHeader1IV = (ImageView) findViewById(R.id.way_select_rank1_header);
        rankHeader2IV = (ImageView) findViewById(R.id.way_select_rank2_header);
        rankHeader3IV = (ImageView) findViewById(R.id.way_select_rank3_header);
        findViewById(R.id.way_select_way_name).setOnClickListener(this);
        mDetector = new GestureDetectorCompat(this, new MyGestureListener());
        getWayInfo();
    }

    /**
     * Fills the route panel with the name, length, participant count, up to three ranking rows and
     * one marker per device over the route image. Every rank row is first reset to placeholders
     * and the default avatar, so switching to a route with fewer ranks leaves no stale entries
     * from the previous route.
     */
    private void showWayInfo(WayWrapper.WaysEntity way) {
        wayNameTV.setText(way.getWayName());
        wayDistanceTV.setText("步道全长" + way.getWayLength() + "米");
        wayPeopleTV.setText("运动人次达" + way.getRunnedPeople() + "人");
        rankName1TV.setText("--");
        rankDis1TV.setText("--公里");
        rankName2TV.setText("--");
        rankDis2TV.setText("--公里");
        rankName3TV.setText("--");
        rankDis3TV.setText("--公里");
        rankHeader1IV.setImageResource(R.mipmap.way_select_rank_none);
        rankHeader2IV.setImageResource(R.mipmap.way_select_rank_none);
        rankHeader3IV.setImageResource(R.mipmap.way_select_rank_none);
        if (way.getWayRank() != null && way.getWayRank().size() > 0) {
            // Only with three or more ranks does the panel show the slide-up hint and pass touches
            // to the gesture detector; otherwise the listener is removed so a fling cannot open
            // the ranking.
            if (way.getWayRank().size() > 2) {
                findViewById(R.id.way_select_slideup).setVisibility(View.VISIBLE);
                dataLL.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return mDetector.onTouchEvent(event);
                    }
                });
            } else {
                dataLL.setOnTouchListener(null);
                findViewById(R.id.way_select_slideup).setVisibility(View.GONE);
            }
            // The switch covers positions 1 to 3 only, so ranks beyond the third are looped over
            // but not shown; a list of two fills rows 1 and 2 and leaves row 3 at its
            // placeholders.
            for (int i = 1; i <= way.getWayRank().size(); i++) {
                switch (i) {
                    case 1:
                        WayWrapper.WayRank rank1 = way.getWayRank().get(0);
                        Glide.with(this).load(rank1.getHeadLogo()).into(rankHeader1IV);
                        rankName1TV.setText(rank1.getNickName());
                        // Divides by 1000 to display the value with the 公里 unit, so a distance of
                        // 2350 becomes 2.35 before DisplayUtil formats it.
                        rankDis1TV.setText(DisplayUtil.getDiceNumberString(rank1.getDistance() / 1000d, 2) + "公里");
                        break;
                    case 2:
                        WayWrapper.WayRank rank2 = way.getWayRank().get(1);
                        Glide.with(this).load(rank2.getHeadLogo()).into(rankHeader2IV);
                        rankName2TV.setText(rank2.getNickName());
                        rankDis2TV.setText(DisplayUtil.getDiceNumberString(rank2.getDistance() / 1000d, 2) + "公里");
                        break;
                    case 3:
                        WayWrapper.WayRank rank3 = way.getWayRank().get(2);
                        Glide.with(this).load(rank3.getHeadLogo()).into(rankHeader3IV);
                        rankName3TV.setText(rank3.getNickName());
                        rankDis3TV.setText(DisplayUtil.getDiceNumberString(rank3.getDistance() / 1000d, 2) + "公里");
                        break;
                }
            }
        } else {
            dataLL.setOnTouchListener(null);
            findViewById(R.id.way_select_slideup).setVisibility(View.GONE);
        }
        Glide.with(this).load(way.getWayImg()).into(wayMapIV);
        int ch = DisplayUtil.getScreenHeight(this);
        int cw = DisplayUtil.getScreenWidth(this);
        // Clears the markers of the previously shown route before adding this route's devices.
        positionRL.removeAllViews();
        for (WayWrapper.DeviceEntity deviceEntity : way.getDevices()) {
            ImageView positionIV = new ImageView(this);
            positionIV.setId(deviceEntity.getId());
            positionIV.setImageResource(R.mipmap.icon_way_position);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(positionWidth, positionHeight);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // posX and posY are fractions of the screen width and height; the icon is shifted left
            // by half its width and up by its full height so its bottom center sits on the point.
            // For example, on a 1080 by 1920 screen a device at (0.5, 0.25) gets margins of 540 -
            // 52 = 488 and 480 - 76 = 404.
            layoutParams.setMargins((int) (cw * deviceEntity.getPosX()) - positionWidth / 2, (int) (ch * deviceEntity.getPosY()) - positionHeight, 0, 0);
            positionIV.setLayoutParams(layoutParams);
            positionRL.addView(positionIV);
        }
    }

    /**
     * Shows a loading dialog until a response or an error arrives. An error code, or a null or
     * empty route list, shows the server message and closes the screen; a network error closes it
     * with its own message.
     */
    private void getWayInfo() {
        LoadingDialog.showDialog(this);
        HttpRequestManager.getWay(this, new OkHttpClientManager.RequestResultCallback<WayWrapper>() {
            @Override
            public void onResponse(WayWrapper response) {
                LoadingDialog.disDialog();
                // The callback can arrive after the activity is gone, so it stops here before
                // touching any views.
                if (isDestroyed()) return;
                if (response.getErrCode() == 0 && response.getObj().getWays() != null && response.getObj().getWays().size() > 0) {
                    wayData = response.getObj();
                    // With one route the arrow is only hidden; onCreate always wires the name
                    // view, so onClick's size check is what keeps the picker closed in that case.
                    if (wayData.getWays().size() == 1) {// 如果只有一条线路 不可改变
                        findViewById(R.id.way_select_way_arrow).setVisibility(View.INVISIBLE);
                    } else {// 当前有多条路线
                        wayNameTV.setOnClickListener(WaySelectActivity.this);
                        findViewById(R.id.way_select_way_arrow).setOnClickListener(WaySelectActivity.this);
                    }
                    waysEntity = wayData.getWays().get(0);// 默认的线路
                    showWayInfo(wayData.getWays().get(0));
                    // Wired only here, after waysEntity is set, so the start handler never runs
                    // without a selected route.
                    findViewById(R.id.way_select_way_start).setOnClickListener(WaySelectActivity.this);
                } else {
                    Toast.makeText(WaySelectActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.disDialog();
                finish();
                Toast.makeText(WaySelectActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The picker dialog is built once with one item per route, and later clicks only reopen
        // it, so its items are the routes present at the first open.
        if (v.getId() == R.id.way_select_way_arrow || v.getId() == R.id.way_select_way_name) {
            if (wayData == null || wayData.getWays().size() < 2) {
                return;
            }
            if (actionWaysDialog == null) {
                actionWaysDialog = new ActionWaysDialog(this).builder();
                for (WayWrapper.WaysEntity pack : wayData.getWays()) {
                    actionWaysDialog.addSheetItem(pack.getWayName(), ActionWaysDialog.SheetItemColor.Blue, new ActionWaysDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // which is taken as 1-based here, so item 1 maps to route index 0.
                            waysEntity = wayData.getWays().get(which - 1);
                            showWayInfo(waysEntity);
                        }
                    });
                }
                actionWaysDialog.show();
            } else {
                actionWaysDialog.showDialog();
            }
        } else if (v.getId() == R.id.way_select_way_start) {// 线路开始
            // -1 marks a start without extras; when extras exist but lack the key, Bundle.getInt
            // yields 0 instead.
            int targetDistance = -1;
            if (getIntent() != null && getIntent().getExtras() != null) {
                targetDistance = getIntent().getExtras().getInt("targetDistance");
            }
            // Two flags choose among four run screens: wayType 0 or not, and restrictOrder 1 or
            // not. For example, wayType 0 with restrictOrder 1 opens WisdomWayActivity3. The
            // selected route is passed as the wayData extra.
            if (waysEntity.getWayType() == 0) {
                if (waysEntity.getRestrictOrder() == 1) // 是否限制顺序 0表示不限制，1限制
                    startActivity(new Intent(this, WisdomWayActivity3.class).putExtra("wayData", waysEntity).putExtra("targetDistance", targetDistance));
                else
                    startActivity(new Intent(this, WisdomWayActivity2.class).putExtra("wayData", waysEntity).putExtra("targetDistance", targetDistance));
            } else {
                if (waysEntity.getRestrictOrder() == 1)// 是否限制顺序 0表示不限制，1限制
                    startActivity(new Intent(this, WisdomWayActivity1.class).putExtra("wayData", waysEntity).putExtra("targetDistance", targetDistance));
                else
                    startActivity(new Intent(this, WisdomWayActivity.class).putExtra("wayData", waysEntity).putExtra("targetDistance", targetDistance));
            }
            // Finishing removes this screen from the back stack, so leaving the run screen does
            // not come back here.
            finish();
        } else if (v.getId() == R.id.result_back) {
            finish();
        }
    }

    /**
     * Gesture handling for the data panel, attached only when the route has at least three ranks.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        /**
         * Returning true claims the down event; otherwise the touch listener reports the gesture
         * as unhandled, the panel gets none of its later events, and no fling would fire.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            Log.d(DEBUG_TAG, "onDown: " + event.toString());
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Screen Y grows downward, so a positive start-minus-end Y means an upward swipe.
            // Going from 500 to 420 gives 80, which is above the threshold and opens the ranking
            // for the selected route with a bottom-enter animation.
            if ((event1.getY() - event2.getY()) > FLIP_DISTANCE) {//“上”
                Log.i("MYTAG", "向上滑...");
                startActivity(new Intent(WaySelectActivity.this, WayRankActivity.class).putExtra("wayName", waysEntity.getWayName()).putExtra("wayId", waysEntity.getWayId()));
                overridePendingTransition(R.anim.anim_enter_from_bottom, 0);
                return true;
            }
            return false;
        }

    }

    /**
     * Minimum upward travel, in pixels, for a fling to count as a slide-up.
     */
    protected static final float FLIP_DISTANCE = 60;
}
