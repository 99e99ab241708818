/*
 * Shows the walking route's summary and today's exercise totals, and starts a running screen for a
 * chosen route. The view is inflated once and then reused. Creating it wires both buttons and
 * requests the route info. A successful route response fills the banner and then asks for today's
 * totals, which fill the time, calorie and distance text and the lap progress ring. The start
 * button checks Bluetooth, then uses the loaded route data to pick a route and a running activity.
 * Resuming, or getting a result with codes 3 and 3, reloads today's totals.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.PeriodSportWrapper;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.MusicRunningActivity;
import com.norlevex.wistomapp.ui.MusicRunningActivity1;
import com.norlevex.wistomapp.ui.RecordActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.ActionWaysDialog;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.CircleProgressWay;

import okhttp3.Request;

/**
 * Fragment holding the route data, so that repeated taps on start reuse the last successful route
 * response.
 */
public class FragmentMusicWay1 extends Fragment {

    /**
     * Kept across onCreateView calls, so the views and their listeners are built only once per
     * fragment instance.
     */
    private View rootView;
    private Context mContext;

    private WayWrapper.WayData wayData ;
    private TextView timeTV,kaluliTV,stepsTV,wayInfoTV;
    private ActionWaysDialog actionWaysDialog;

    private boolean isWayFence =false;
    /**
     * Lap length in meters used as divisor in getTodayResult; stays 1000 until a response carries
     * a route.
     */
    private int wayLenth=1000;
    private CircleProgressWay circleProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so a reused rootView is first detached from its old
        // container before being returned again.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_music_way, null);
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
        // Host activity, used as the context for dialogs, intents and requests.
        mContext = getActivity();
        wayInfoTV = (TextView) rootView.findViewById(R.id.music_way_info);
        timeTV = (TextView) rootView.findViewById(R.id.fragment_music_time);
        kaluliTV = (TextView) rootView.findViewById(R.id.fragment_music_kaluli);
        stepsTV = (TextView) rootView.findViewById(R.id.fragment_music_steps);
        rootView.findViewById(R.id.fragment_music_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RecordActivity.class));
            }
        });

        rootView.findViewById(R.id.fragment_music_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothAdapter bTAdapter = BluetoothAdapter.getDefaultAdapter();
                // With Bluetooth off, the dialog's confirm button sends the system enable request
                // and cancel does nothing; no route starts either way.
                if(!bTAdapter.isEnabled()){
                    new AlertButtonDialog(getActivity()).builder().setTitle("提醒")
                            .setMsg("该功能需要开启蓝牙才能运行，是否开启蓝牙？\n")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }else {

                    // No route loaded yet: the user is told to wait and the fetch is repeated, so
                    // a later tap can proceed.
                    if(wayData==null){
                        Toast.makeText(getActivity(),"正在获取步道信息，请稍后...",Toast.LENGTH_SHORT).show();
                        getWayInfo();
                        return;
                    }

                    // A single route skips the chooser; a restrictOrder of 1 opens
                    // MusicRunningActivity1, any other value MusicRunningActivity, with the route
                    // passed as the "wayData" extra.
                    if(wayData.getWays().size()==1){
                        WayWrapper.WaysEntity wayEntity = wayData.getWays().get(0);
                        if(wayEntity.getRestrictOrder()==1){
                            startActivity(new Intent(getActivity(), MusicRunningActivity1.class).putExtra("wayData",wayEntity));
                        }else{
                            startActivity(new Intent(getActivity(), MusicRunningActivity.class).putExtra("wayData",wayEntity));
                        }
                        return;
                    }

                    // The chooser is built on the first tap with several routes, one item per
                    // route in list order, and later taps only show it again.
                    if(actionWaysDialog==null){
                        actionWaysDialog = new ActionWaysDialog(mContext).builder();

                        for(final WayWrapper.WaysEntity waysEntity:wayData.getWays()){
                            actionWaysDialog.addSheetItem(waysEntity.getWayName(), ActionWaysDialog.SheetItemColor.Blue,
                                    new ActionWaysDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // The item index is mapped to list position which - 1,
                                            // so which 1 picks the first route, then the same
                                            // restrictOrder rule chooses the activity.
                                            WayWrapper.WaysEntity wayEntity = wayData.getWays().get(which - 1);
                                            if(wayEntity.getRestrictOrder()==1){
                                                startActivity(new Intent(getActivity(), MusicRunningActivity1.class).putExtra("wayData",wayEntity));
                                            }else{
                                                startActivity(new Intent(getActivity(), MusicRunningActivity.class).putExtra("wayData",wayEntity));
                                            }
                                        }
                                    });
                        }
                        actionWaysDialog.show();
                    }else {
                        actionWaysDialog.showDialog();
                    }
                }
            }
        });

        circleProgressBar = (CircleProgressWay) rootView.findViewById(R.id.fragment_music_length);
        // The ring starts empty until today's totals arrive.
        circleProgressBar.setProgress(0,0);

        getWayFence();
        getWayInfo();
    }

    /**
     * Network errors are ignored; wayData changes only when errCode is 0 and the route list is
     * non-empty, so earlier data survives a bad response.
     */
    private void getWayInfo(){
        HttpRequestManager.getWay(getActivity(), new OkHttpClientManager.RequestResultCallback<WayWrapper>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(WayWrapper response) {

                if(response.getErrCode()==0){

                    if(response.getObj().getWays()==null ||response.getObj().getWays().size()<=0){
                        return;
                    }

                    wayData = response.getObj();

                    if(response.getObj().getWays().size()>1){
                        // INVISIBLE hides the banner but keeps its space in the layout.
                        wayInfoTV.setVisibility(View.INVISIBLE);
                    }

                    // Without a main route the banner, the lap length and today's totals are all
                    // left as they are.
                    if(wayData.getWay()==null){
                        return;
                    }
                    // The cast drops any fraction, so 1250.7 meters becomes 1250.
                    wayLenth = (int) wayData.getWay().getWayLength();

                    String infoString = wayData.getWay().getWayName()+"智能步道全长";
                    String wayLenthString = String.valueOf(wayLenth);

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(infoString);
                    builder.append(wayLenthString);
                    // Only the digits are coloured: for an 8-character prefix and "1000" the span
                    // covers 8 to 12, and the exclusive end keeps the appended "米" uncoloured.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#E55452")),infoString.length(),infoString.length()+wayLenthString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("米");
                    wayInfoTV.setText(builder);
                    // Called only after wayLenth is set, so the ring uses this route's lap length.
                    getTodayResult();
                }
            }
        });
    }

    private void getWayFence(){

    }

    /**
     * Errors are ignored and the previous totals stay on screen.
     */
    private void getTodayResult(){
        HttpRequestManager.getPeriodSportRecord(getActivity(), new OkHttpClientManager.RequestResultCallback<PeriodSportWrapper>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(PeriodSportWrapper response) {
                if(response.getErrCode()==0){

                    PeriodSportWrapper.PeriodSportEntity periodSportEntity =  response.getObj().getWay();
                    double distance = periodSportEntity.getDistance();
                    timeTV.setText(DisplayUtil.countDown2Time(periodSportEntity.getConsumeTime()));
                    kaluliTV.setText(String.valueOf(periodSportEntity.getCalorie()));
                    // Distance in meters is divided by 1000 and shown to three decimals in this
                    // field.
                    stepsTV.setText(DisplayUtil.getDiceNumberString(periodSportEntity.getDistance()/1000.0,3));

                    // percentage of the current lap already covered
                    float progress = (float) (((distance%wayLenth)/ wayLenth)*100);
                    // With a distance of 2500 and wayLenth 1000, 2500 % 1000 is 500, giving
                    // progress 50; the step count is passed alongside.
                    circleProgressBar.setProgress(progress,periodSportEntity.getSteps());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until route info has loaded.
        if(wayData!=null){
            getTodayResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Totals are reloaded only when both the request code and the result code are 3.
        if(requestCode==3&&resultCode==3){
            getTodayResult();
        }
    }
}
