/*
 * Shows the user's equipment workout totals and starts the Bluetooth device connection screen. The
 * view is inflated once and kept in rootView. initView wires the widgets, registers a receiver for
 * Bluetooth adapter state changes and requests the equipment type list; onResume fetches the
 * totals again on every resume. When the connect button is tapped, the type list is passed to
 * BlueDeviceActivity. That list comes from the server, or from the embedded JSON in localStr if
 * the server list has not arrived. The receiver registered in initView is unregistered in
 * onDestroy.
 */
package com.norlevex.wistomapp.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EquipmentTypeWrapper;
import com.norlevex.wistomapp.entity.EquipmentWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.BlueDeviceActivity;
import com.norlevex.wistomapp.ui.EqpRecordActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.CircleProgressBar;

import okhttp3.Request;

public class FragmentEquipment1 extends Fragment {

    /**
     * Kept across onCreateView calls, so widget setup, receiver registration and the type-list
     * request happen once per fragment instance, not once per view creation.
     */
    private View rootView;
    private Context mcontext;
    private CircleProgressBar circleProgressBar;
    private TextView blueToothStatuTV, distanceTV, calorieTV, pointTV, connectTV;
    private TextView timeTV, kaluliTV, stepsTV;
    /**
     * Set only by a successful type-list response or, on the first connect tap while still null,
     * by parsing localStr. A later successful server response still overwrites a value parsed from
     * localStr.
     */
    private EquipmentTypeWrapper equipmentTypeWrapper;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The first call inflates the layout and initialises it. Later calls reuse the same view,
        // but first detach it from its old parent, because a view that still has a parent cannot
        // be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_equipment, null);
            initView();
        } else {

            ViewParent parent = rootView.getParent();
            if (null != parent) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(rootView);
            }

        }
        return rootView;
    }


    private void initView() {
        // The hosting activity is used to start activities, make the HTTP call, and register and
        // unregister the receiver.
        mcontext = getActivity();
        circleProgressBar = rootView.findViewById(R.id.equipment_circleprogress);
        blueToothStatuTV = rootView.findViewById(R.id.equipment_bluetooth_status);
        distanceTV = rootView.findViewById(R.id.equipment_distance);
        calorieTV = rootView.findViewById(R.id.equipment_calorie);
        pointTV = rootView.findViewById(R.id.equipment_point);
        timeTV = rootView.findViewById(R.id.fragment_music_time);
        kaluliTV = rootView.findViewById(R.id.fragment_music_kaluli);
        stepsTV = rootView.findViewById(R.id.fragment_music_steps);
        rootView.findViewById(R.id.equipment_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mcontext, EqpRecordActivity.class));
            }
        });
        connectTV = rootView.findViewById(R.id.equipment_connect);
        connectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is read on each tap, so the check reflects the Bluetooth state at
                // that moment.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // When Bluetooth is off, a dialog offers the system enable request through its
                // positive button; its negative button does nothing. The return stops navigation
                // either way, so the user must tap connect again once Bluetooth is on.
                if (!mBluetoothAdapter.isEnabled()) {
                    new AlertButtonDialog(getActivity()).builder()
                            .setTitle("提醒")
                            .setMsg("该功能需要开启蓝牙才能运行，是否开启蓝牙？\n")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivity(enableBtIntent);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return;
                }
                // Fall back to the bundled equipment list if the server list has not arrived
                if (equipmentTypeWrapper == null) {
                    Gson gson = new Gson();
                    // Gson maps the embedded JSON onto the same wrapper type the server returns,
                    // so the next screen receives the same shape from either source.
                    equipmentTypeWrapper = gson.fromJson(localStr, EquipmentTypeWrapper.class);
                }
                // The wrapper travels as an intent extra, so EquipmentTypeWrapper must fit one of
                // putExtra's overloads, either Serializable or Parcelable.
                startActivity(new Intent(mcontext, BlueDeviceActivity.class)
                        .putExtra("equipmentTypeWrapper", equipmentTypeWrapper));
                // Called right after startActivity so the new screen enters from the bottom; 0
                // means the current screen has no exit animation.
                getActivity().overridePendingTransition(R.anim.anim_enter_from_bottom, 0);
            }
        });
        // Only the off state is shown at startup. When Bluetooth is already on, the status view
        // keeps its layout visibility until the receiver reports a change.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            blueToothStatuTV.setVisibility(View.VISIBLE);
            blueToothStatuTV.setText("检测到您蓝牙未开启");
        }
        // Progress starts at 0 until getData's response supplies the calorie total.
        circleProgressBar.setProgress(0.0);
        // Registered once per fragment, because initView runs only on first inflation. This
        // matches the single unregister in onDestroy.
        mcontext.registerReceiver(mReceiver, makeFilter());
        getEquipmentTypeList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on every resume, so returning to this fragment shows fresh totals.
        getData();
    }

    private void getData() {
        HttpRequestManager.getEquipmentData(mcontext, new OkHttpClientManager.RequestResultCallback<EquipmentWrapper>() {
            @Override
            public void onResponse(EquipmentWrapper response) {
                // Only errCode 0 updates the widgets; any other code leaves the previous values
                // showing. The calorie total drives both the progress bar and the calorie text.
                // Distance and calorie go through getDiceNumberString with 2 as its second
                // argument. The time goes through countDown2Time, and kaluliTV shows the average
                // heart rate.
                if (response.getErrCode() == 0) {
                    circleProgressBar.setProgress(response.getObj().getSumCalorie());
                    distanceTV.setText(DisplayUtil.getDiceNumberString(response.getObj().getSumDistance(), 2));
                    calorieTV.setText(DisplayUtil.getDiceNumberString(response.getObj().getSumCalorie(), 2));
                    stepsTV.setText(String.valueOf(response.getObj().getSumStep()));
                    pointTV.setText(String.valueOf(response.getObj().getPoints()));
                    timeTV.setText(DisplayUtil.countDown2Time(response.getObj().getSumTime()));
                    kaluliTV.setText(String.valueOf(response.getObj().getAvgHeartRate()));
                }
            }

            // Failures are ignored, and the widgets keep their last values.
            @Override
            public void onError(Request request, Exception e) {
            }

        });
    }

    private void getEquipmentTypeList() {
        HttpRequestManager.getEquipmentTypeList(new OkHttpClientManager.RequestResultCallback<EquipmentTypeWrapper>() {
            @Override
            public void onResponse(EquipmentTypeWrapper response) {
                // A non-zero errCode leaves the field as it was, so the connect button may still
                // fall back to localStr.
                if (response.getErrCode() == 0) {
                    equipmentTypeWrapper = response;
                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the single registration made in initView.
        mcontext.unregisterReceiver(mReceiver);
    }

    /**
     * Handles only ACTION_STATE_CHANGED. STATE_OFF and STATE_ON set the status text and make it
     * visible. The two transitional states only log, so the text keeps its previous value until
     * the adapter settles. A missing extra yields 0, which matches none of the cases and is
     * ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("TAG","STATE_OFF");
                            blueToothStatuTV.setText("检测到您蓝牙未开启");
                            blueToothStatuTV.setVisibility(View.VISIBLE);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("TAG","STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e("TAG","STATE_ON");
                            blueToothStatuTV.setText("蓝牙已开启");
                            blueToothStatuTV.setVisibility(View.VISIBLE);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("TAG","TURNING_ON");
                            break;
                    }
                    break;
            }
        }
    };

    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Fallback equipment type list as JSON, in the shape EquipmentTypeWrapper expects. Each entry
     * has code, runType, name, id and video fields, and some entries have an empty video. It is
     * parsed only when the connect button is tapped while no server list is held.
     */
    private String localStr = "{\"msg\":\"\",\"code\":0,\"obj\":[{\"code\":\"WD01\",\"runType\":1,\"name\":\"腰部扭转练习器\",\"id\":1,\"video\":\"http://media.example/upload/video/20180524/WD01.mp4\"},{\"code\":\"WD02\",\"runType\":1,\"name\":\"颈部摆动练习器\",\"id\":2,\"video\":\"http://media.example/upload/video/20180524/WD02.mp4\"},{\"code\":\"WD03\",\"runType\":1,\"name\":\"智能蹬力器\",\"id\":3,\"video\":\"http://media.example/upload/video/20180524/WD03.mp4\"},{\"code\":\"WD04\",\"runType\":1,\"name\":\"智能钟摆器\",\"id\":4,\"video\":\"http://media.example/upload/video/20180524/WD04.mp4\"},{\"code\":\"WD05\",\"runType\":1,\"name\":\"智能扭腰器\",\"id\":5,\"video\":\"http://media.example/upload/video/20180524/WD05.mp4\"},{\"code\":\"WD06\",\"runType\":1,\"name\":\"智能蹬力练习器\",\"id\":6,\"video\":\"http://media.example/upload/video/20180524/WD06.mp4\"},{\"code\":\"WD07\",\"runType\":1,\"name\":\"智能坐推练习器\",\"id\":7,\"video\":\"http://media.example/upload/video/20180524/WD07.mp4\"},{\"code\":\"WD08\",\"runType\":0,\"name\":\"智能健身车\",\"id\":8,\"video\":\"http://video.example/upload/media/201802/20180201160109.mp4\"},{\"code\":\"WD09\",\"runType\":1,\"name\":\"智能漫步机\",\"id\":9,\"video\":\"http://video.example/upload/media/201711/20171127102723.mp4\"},{\"code\":\"WD10\",\"runType\":1,\"name\":\"智能坐拉训练器\",\"id\":10,\"video\":\"\"},{\"code\":\"WD11\",\"runType\":1,\"name\":\"智能椭圆机\",\"id\":11,\"video\":\"\"},{\"code\":\"WD12\",\"runType\":0,\"name\":\"智能斜躺式健身车\",\"id\":12,\"video\":\"\"},{\"code\":\"WD13\",\"runType\":0,\"name\":\"智能手部转动器\",\"id\":13,\"video\":\"\"},{\"code\":\"WD14\",\"runType\":1,\"name\":\"智能深蹲训练器\",\"id\":14,\"video\":\"\"},{\"code\":\"WD15\",\"runType\":0,\"name\":\"智能转体器\",\"id\":15,\"video\":\"\"},{\"code\":\"WD16\",\"runType\":0,\"name\":\"智能推手器\",\"id\":16,\"video\":\"\"},{\"code\":\"WD17\",\"runType\":1,\"name\":\"智能上肢阶梯器\",\"id\":17,\"video\":\"\"}]}";

}
