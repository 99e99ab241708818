/*
 * Route-exercise screen. It sizes a cover frame, a distance label and a data icon from the screen
 * width. Its buttons open the target screen, the data screen, or route selection, and route
 * selection requires Bluetooth to be on. Setup fetches the route set once into wayData. The
 * distance text is refreshed from the period record's way entry on every resume and on a result
 * with request and result code 3. getDistance formats that distance with at most two decimals and
 * an enlarged number before the unit.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.PeriodSportWrapper;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.WayDataActivity;
import com.norlevex.wistomapp.ui.WaySelectActivity;
import com.norlevex.wistomapp.ui.WayTargetActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.ActionWaysDialog;
import com.norlevex.wistomapp.widget.AlertButtonDialog;

import java.math.BigDecimal;

import okhttp3.Request;

/**
 * 音频运动-线路运动
 */
public class FragmentMusicWay extends Fragment {

    private View rootView;
    private Context mContext;
    private FrameLayout coverFL;
    private LinearLayout distanceLL;
    private ImageView dataIV;
    private TextView distanceTV;

    private ActionWaysDialog actionWaysDialog;
    /**
     * Set only when a response carries a non-empty list of ways; otherwise it keeps its earlier
     * value.
     */
    private WayWrapper.WayData wayData;  //线路数据集合

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_music_way, null);
            initView();
        } else{
            ViewParent p = rootView.getParent();
            if (p != null){
                ((ViewGroup)p).removeView(rootView);
            }
        }

        return rootView;
    }

    private void initView() {
        mContext = getActivity();
        coverFL = (FrameLayout) rootView.findViewById(R.id.fragment_musci_way_cover);
        distanceLL = (LinearLayout)rootView.findViewById(R.id.fragment_musci_way_distance_lable);
        dataIV = (ImageView) rootView.findViewById(R.id.fragment_musci_way_data);

        // Every size below is the design value scaled from an 822-wide design to this width. For
        // example, a realWidth of 411 gives a cover height of 452, a label height of 110, left
        // margins of 10, and a bottom margin of 93.
        int realWidth = DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 60f * 2);
        ViewGroup.LayoutParams layoutParams = coverFL.getLayoutParams();
        layoutParams.width = realWidth;
        layoutParams.height = (int) (905f * realWidth / 822f);
        coverFL.setLayoutParams(layoutParams);

        // These casts need the label and the data icon to be direct children of a FrameLayout in
        // the layout.
        FrameLayout.LayoutParams labelLp = (FrameLayout.LayoutParams) distanceLL.getLayoutParams();
        labelLp.width = realWidth;
        labelLp.height = (int) (220f * realWidth / 822f);
        labelLp.leftMargin = (int) (20f * realWidth / 822f);
        distanceLL.setLayoutParams(labelLp);

        FrameLayout.LayoutParams dataLp = (FrameLayout.LayoutParams) dataIV.getLayoutParams();
        dataLp.leftMargin = (int) (20f * realWidth / 822f);
        dataLp.bottomMargin = (int) (186f * realWidth / 822f);
        dataIV.setLayoutParams(dataLp);

        rootView.findViewById(R.id.fragment_musci_way_target).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WayTargetActivity.class));
            }
        });

        distanceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WayDataActivity.class));
            }
        });

        // The distance text lives in the view with the fragment_music_steps id.
        distanceTV = (TextView) rootView.findViewById(R.id.fragment_music_steps);
        rootView.findViewById(R.id.fragment_music_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Bluetooth off, a dialog offers to turn it on, and the route picker opens
                // only when it is already on.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (!adapter.isEnabled()){
                    AlertButtonDialog dialog = new AlertButtonDialog(getActivity()).builder();
                    dialog.setTitle("提醒").setMsg("该功能需要开启蓝牙才能运行，是否开启蓝牙？\n").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Started with startActivity, so the outcome of the enable request
                            // never reaches onActivityResult here.
                            startActivity(enableBtIntent);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else{
                    startActivity(new Intent(getActivity(), WaySelectActivity.class));
                }
            }
        });

        getWayInfo();
    }

    /**
     * 获得线路套装数据
     */
    private void getWayInfo(){
        HttpRequestManager.getWay(getActivity(), new OkHttpClientManager.RequestResultCallback<WayWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(WayWrapper response) {
                // An error code or an empty way list leaves wayData unchanged.
                if (response.getErrCode() == 0){
                    if (response.getObj().getWays() != null && response.getObj().getWays().size() > 0){
                        wayData = response.getObj();
                    }
                }
            }
        });
    }

    /**
     * 获得本季运动成绩
     */
    private void getTodayResult() {
        HttpRequestManager.getPeriodSportRecord(getActivity(), new OkHttpClientManager.RequestResultCallback<PeriodSportWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(PeriodSportWrapper response) {
                if (response.getErrCode() == 0) {
                    PeriodSportWrapper.PeriodSportEntity sportEntity = response.getObj().getWay();
                    // The way entry's distance is divided by 1000 before formatting.
                    distanceTV.setText(getDistance(sportEntity.getDistance() / 1000.0));
                }
            }
        });
    }

    /**
     * Rounds half-up to two decimals only when the string form has more than two digits after the
     * point, then appends the two-character unit. For example, 1.23456 becomes "1.23公里" and 2.5
     * stays "2.5公里". Exponent forms such as 1.0E-4 also pass the length check and become "0.00".
     */
    private SpannableString getDistance(double distance) {
        String distanceS = distance + "";
        if (distanceS.contains(".") && distanceS.split("\\.")[1].length() > 2) {
            BigDecimal bd = BigDecimal.valueOf(distance);
            distanceS = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();  //字符串为保留两位小数
        }
        distanceS += "公里";
        SpannableString spannableString = new SpannableString(distanceS);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.8f);
        // The span ends two characters early, so only the number is enlarged 1.8 times and the
        // unit keeps normal size.
        spannableString.setSpan(sizeSpan, 0, distanceS.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume updates the distance when the user comes back from another
        // screen.
        getTodayResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 combined with result code 3 triggers a refresh; any other result is
        // ignored here.
        if (requestCode == 3 && resultCode == 3) {
            getTodayResult();
        }
    }
}
