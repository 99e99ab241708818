/*
 * Shows the user's profile page: the first time the view is created it binds the views, connects
 * the menu entries to onClick and sends two requests. The login-info reply fills in the nickname
 * and avatar and stores the user entity in GlobalVariable. The full-info reply fills in the badge
 * count, the points and the all-time totals, and stores the step total in targetValue. doStepAnim
 * counts the step label up to that total, both when that reply arrives and on every onResume. Each
 * menu entry opens an activity; the profile-info screen is started for a result, and a matching
 * result reloads the login info.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.UserFullWrapper;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.AboutActivity;
import com.norlevex.wistomapp.ui.AccountActivity;
import com.norlevex.wistomapp.ui.BodyReportActivity;
import com.norlevex.wistomapp.ui.MessageActivity;
import com.norlevex.wistomapp.ui.PointsActivity;
import com.norlevex.wistomapp.ui.RankingActivity;
import com.norlevex.wistomapp.ui.RecordActivity;
import com.norlevex.wistomapp.ui.UserAdviseActivity;
import com.norlevex.wistomapp.ui.UserDeviceActivity;
import com.norlevex.wistomapp.ui.UserInfoActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

import okhttp3.Request;

public class FragmentUser extends Fragment implements View.OnClickListener {


    /**
     * The hosting activity, set in initView; setUIData casts it back to Activity, so the fragment
     * must be attached when initView runs.
     */
    private Context mContext;
    private View rootView;
    private ImageView headerIV;
    private TextView nameTV;
    private TextView pointTV;
    private TextView honorNumberTV;
    private LinearLayout recordLL;

    private TextView recordInfoTV;
    private TextView recordTimeTV;
    private TextView recordDistanceTV;
    private TextView rankWayTV;
    private TextView rankWayETV;
    private TextView rankFreeTV;
    private TextView rankFreeETV;
    private TextView recordStep;
    private TextView recordDistance;
    private TextView recordTime;
    private TextView recordCalorie;

    /**
     * Step total from the last full-info reply; 0 means no totals have arrived yet, and doStepAnim
     * then does nothing.
     */
    private int targetValue = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creations, so initView and both requests run
        // only once per fragment instance. A reused view may still be attached to its old
        // container, and a view can have only one parent, so it is detached before being returned
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, null);
            initView();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it; the two requests
     * are sent last, so their callbacks find the fields already bound.
     */
    private void initView() {
        mContext = getActivity();
        headerIV = ((ImageView) rootView.findViewById(R.id.user_info_header));
        honorNumberTV = ((TextView) rootView.findViewById(R.id.user_info_honor_number));
        nameTV = ((TextView) rootView.findViewById(R.id.user_info_name));
        rootView.findViewById(R.id.user_message).setOnClickListener(this);
        rootView.findViewById(R.id.user_infomation_lable).setOnClickListener(this);
        rootView.findViewById(R.id.user_record_lable).setOnClickListener(this);
        rootView.findViewById(R.id.user_ranking_lable).setOnClickListener(this);
        rootView.findViewById(R.id.user_account_lable).setOnClickListener(this);
        rootView.findViewById(R.id.user_device_lable).setOnClickListener(this);
        rootView.findViewById(R.id.user_about_lable).setOnClickListener(this);
        rootView.findViewById(R.id.user_kupo_lable).setOnClickListener(this);
        rootView.findViewById(R.id.user_health_lable).setOnClickListener(this);
        pointTV = ((TextView) rootView.findViewById(R.id.user_point));
        pointTV.setOnClickListener(this);

        recordStep = (TextView) rootView.findViewById(R.id.record_steps);
        recordDistance=(TextView)rootView.findViewById(R.id.record_distance);
        recordTime=(TextView)rootView.findViewById(R.id.record_time);
        recordCalorie=(TextView)rootView.findViewById(R.id.record_calorie);


        getUserInfo();
        getUserFullInfo();
    }

    /**
     * Only errCode 0 is acted on; any other code and any onError leave the name and avatar as they
     * are.
     */
    private void getUserInfo() {
        HttpRequestManager.getLoginInfo(mContext, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onResponse(UserInfoWrapper response) {
                if (response.getErrCode() == 0) {
                    GlobalVariable.userInfoEntity = response.getObj();
                    setUIData(response);
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }


    private void getUserFullInfo() {
        HttpRequestManager.getUserFullInfo(mContext, new OkHttpClientManager.RequestResultCallback<UserFullWrapper>() {
            @Override
            public void onResponse(UserFullWrapper response) {
                if (response.getErrCode() == 0) {
                    // A null achievement list shows a count of 0. The points label has a
                    // two-character prefix, which onClick strips off again.
                    response.getObj().getLastRecord();

                    if (response.getObj().getAchievement() != null) {
                        honorNumberTV.setText("徽章数" + response.getObj().getAchievement().size() + "个");
                    } else {
                        honorNumberTV.setText("徽章数0个");
                    }
                    pointTV.setText("积分" + response.getObj().getPoints());

                    if (response.getObj().getAllRecords() != null) {
                        UserFullWrapper.UserFullSumRecord sumRecord = response.getObj().getAllRecords().getSumRecord();
                        if (sumRecord != null) {
                            // The unit conversions assume millisecond time and metre distance. For
                            // example, a sumTime of 5,400,000 divided by 3,600,000 gives 1.5 and
                            // shows "1.5". A sumDistance of 12,346 divided by 1000 gives 12.346
                            // and shows "12.35".
                            targetValue= (int) sumRecord.getSumStep();
                            doStepAnim();
                            String time = DisplayUtil.getDiceNumberString(sumRecord.getSumTime() / (3600f * 1000), 2);
                            recordTime.setText(time);
                            recordDistance.setText(DisplayUtil.getDiceNumberString(sumRecord.getSumDistance() / 1000d, 2));
                            recordCalorie.setText(DisplayUtil.getDiceNumberString(sumRecord.getSumCalorie(), 2));

                        }
                    }


                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the count-up each time the page becomes visible; before any totals arrive,
        // targetValue is 0 and nothing runs.
        doStepAnim();

    }


    private void doStepAnim(){
        // recordStep is null until initView has run.
        if (recordStep == null|| targetValue==0){
            return;
        }
        // 步数动画
        // Counts linearly from 0 to the total over two seconds, writing each intermediate value.
        ValueAnimator stepAnim = ValueAnimator.ofInt(0, targetValue);
        stepAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes them.
                int curValue = (int) animation.getAnimatedValue();
                recordStep.setText(String.valueOf(curValue));
            }
        });
        stepAnim.setInterpolator(new LinearInterpolator());
        stepAnim.setDuration(2000);
        stepAnim.start();
    }

    @Override
    public void onClick(View v) {
        // Entries without a case here are ignored.
        switch (v.getId()) {
            case R.id.user_message://消息
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.user_infomation_lable://个人信息
                startActivityForResult(new Intent(mContext,UserInfoActivity.class), 3);
                break;
            case R.id.user_record_lable://记录
                startActivity(new Intent(mContext, RecordActivity.class));
                break;
            case R.id.user_ranking_lable://排行
                startActivity(new Intent(mContext, RankingActivity.class));
                break;
            case R.id.user_account_lable://账户
                startActivity(new Intent(mContext, AccountActivity.class));
                break;
            case R.id.user_device_lable://设备
                startActivity(new Intent(mContext, UserDeviceActivity.class));
                break;
            case R.id.user_about_lable:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.user_kupo_lable://建议
                startActivity(new Intent(mContext, UserAdviseActivity.class));
                break;
            case R.id.user_health_lable:
                startActivity(new Intent(mContext, BodyReportActivity.class));
                break;
            case R.id.user_point:
                String pointNumber = pointTV.getText().toString().trim();
                // substring(2) drops the two-character prefix added when the points are shown, so
                // "积分120" passes "120" as the points extra.
                startActivity(new Intent(mContext, PointsActivity.class).putExtra("points", pointNumber.substring(2, pointNumber.length())));
                break;
        }
    }


    /**
     * 显示用户信息
     *
     * @param userInfoWrapper
     */
    public void setUIData(UserInfoWrapper userInfoWrapper) {
        nameTV.setText(userInfoWrapper.getObj().getNickName());
        String logo = userInfoWrapper.getObj().getHeadLogo();
        // A null or empty logo leaves the current header image in place.
        if (logo != null && !logo.equals("")) {
            Activity activity = (Activity) mContext;
            // Glide refuses to load into a destroyed activity, so the load is skipped. isDestroyed
            // exists only from API 17 (JELLY_BEAN_MR1), hence the version check; older devices
            // check only isFinishing.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }
            Glide.with(mContext).load(userInfoWrapper.getObj().getHeadLogo()).into(headerIV);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 3: the request code given in onClick, and a result code of 3 from
        // UserInfoActivity. Any other result, including a cancel, skips the reload.
        if (resultCode == 3 && requestCode == 3) {
            getUserInfo();
        }
    }

    /**
     * Pages are the views in the supplied list, and each view is its own key object, so
     * isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<View> contentList;

        public MyPagerAdapter(List<View> contentList) {
            this.contentList = contentList;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return contentList != null ? contentList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = contentList.get(position);
            // A page view may still be attached to another container. It is removed first, because
            // addView rejects a child that already has a parent.
            ViewGroup oldContentView = (ViewGroup) contentView.getParent();
            if (oldContentView != null) {
                oldContentView.removeView(contentView);
            }
            container.addView(contentView);
            return contentView;
        }
    }
}
