/*
 * Runs a guided walk or run along a route whose map image and Bluetooth beacon checkpoints come
 * from the "wayData" extra, showing live time, steps, distance, pace, calories and heart rate.
 * Between checkpoints the pedometer estimates distance at 1.4 m per step. When the handler
 * receives a beacon for a new route device, updateDataForView folds those steps into the confirmed
 * totals, speaks progress, and uploads a lap if the device's trigger is 1. A one-second
 * MESSAGE_TIME loop on the handler drives the clock and a GPS distance sum sampled every third
 * second; either that sum or the checkpoint total can start the MRT analysis request. Pausing
 * stops the loop and the scan, continue restarts both, and finishThisSports uploads totals, partly
 * parsed back from the on-screen text, before opening the result screen.
 */
package com.norlevex.wistomapp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.BluetoothState;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.minew.beacon.MinewBeaconManagerListener;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.interfaces.HeartRateValueListener;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.RunResultEntity;
import com.norlevex.wistomapp.entity.Vo2MRTWrapper;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.StepUtil;
import com.norlevex.wistomapp.utils.TTSController;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.SlideRightViewDragHelper;
import com.norlevex.wistomapp.widget.TouchFinishView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 智能步道
 *
 */
public class WisdomWayActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView wayMapIV;
    private TextView timeTV;
    private TextView costCalorieTV;
    private TextView stepsTV;
    private TextView heartRateTV;
    private TextView speedTV;
    private TextView distanceTV;
    private TextView distanceScreenTV;
    private TouchFinishView touchFinishView;
    private FrameLayout screenRF;
    private ImageView screenOffIV;
    private SlideRightViewDragHelper dragHelper;
    private FrameLayout positionRL;
    /**
     * Marker icon size in pixels, passed straight into FrameLayout.LayoutParams and also used to
     * offset each marker so its bottom centre sits on the device's point.
     */
    private int positionWidth = 104;
    private int positionHeight = 76;
    // 路线所有信息
    private WayWrapper.WaysEntity wayData;
    private MinewBeaconManager mMinewBeaconManager;
    private BluetoothAdapter mBluetoothAdapter;

    // 统计数据
    private double totalDistance = 0;
    /**
     * Active time in milliseconds, advanced by 1000 on each MESSAGE_TIME tick only while isStart
     * is true, so paused time is not counted.
     */
    private long totalTime = 0;
    private double totalCalorie = 0;
    private long totalSteps = 0;
    /**
     * Zeroed at each checkpoint; the first recognised beacon copies it into totalDistance as the
     * starting confirmed distance.
     */
    private double tempDistance = 0;
    /**
     * Steps counted since the last checkpoint; updateDataForView moves them into totalSteps and
     * zeroes this.
     */
    private long tempSteps = 0;
    private final static int MESSAGE_TIME = 0x00;
    private final static int MESSAGE_SCANNING = 0x04;
    /**
     * True while the run is active; both the step listener and the timer ignore input while it is
     * false, which the pause slider sets.
     */
    private boolean isStart = true;
    // 最后的蓝牙信息
    private String lastBeacon;
    // 最后的信息
    private WayWrapper.DeviceEntity lastDeviceInfoEntity;
    // 设备
    private Map<String, WayWrapper.DeviceEntity> deviceInfoEntities;

    /**
     * Kept so onDestroy can stop the self-restarting heart pulse.
     */
    private AnimatorSet  animatorSet;
    private ImageView heartIV;
    private ObjectAnimator anim1, anim2;

    /**
     * 简单卡路里系数
     */
    private float calorieCoefficient = 0.4932f;
    // 目标距离 千米
    private int targetDistance = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Expects an extras bundle holding a serializable WayWrapper.WaysEntity under "wayData"; a
        // missing targetDistance defaults to -1, which disables the goal announcement because only
        // targets above 0 are checked.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_running_new);
        ttsController = TTSController.getInstance(WisdomWayActivity.this);
        ttsController.init();
        targetDistance = getIntent().getExtras().getInt("targetDistance", -1);


        wayData = (WayWrapper.WaysEntity) getIntent().getExtras().getSerializable("wayData");
        positionRL = (FrameLayout) findViewById(R.id.music_running_position_al);
        wayMapIV = (ImageView) findViewById(R.id.music_running_content);
        timeTV = (TextView) findViewById(R.id.music_running_time);
        costCalorieTV = (TextView) findViewById(R.id.music_running_kaluli);
        stepsTV = (TextView) findViewById(R.id.music_running_steps);
        speedTV = (TextView) findViewById(R.id.music_running_speed);
        heartRateTV = (TextView) findViewById(R.id.music_running_heartrate);
        distanceScreenTV = (TextView) findViewById(R.id.music_running_distance_screen);
        distanceTV = (TextView) findViewById(R.id.music_running_distance);
        screenRF = (FrameLayout) findViewById(R.id.music_running_screen);
        screenOffIV = (ImageView) findViewById(R.id.music_running_screen_off);

        screenOffIV.setOnClickListener(this);

        // Route devices keyed by deviceId, filled in the loop below and read by the handler for
        // every scanned beacon.
        deviceInfoEntities = new HashMap<>();

        // 初始化界面
        // 地图
        Glide.with(this).load(wayData.getWayImg()).into(wayMapIV);

        // Screen size in pixels; marker positions are fractions of it, so the map image is assumed
        // to span the screen.
        int visualHeight = DisplayUtil.getScreenHeight(WisdomWayActivity.this);
        int visualWidth = DisplayUtil.getScreenWidth(WisdomWayActivity.this);


        for (WayWrapper.DeviceEntity deviceEntity : wayData.getDevices()) {
            ImageView imageView = new ImageView(WisdomWayActivity.this);
            // The view id is the device's own id, which lets the handler find this marker later
            // through positionRL.findViewById to switch its icon.
            imageView.setId(deviceEntity.getId());
            imageView.setImageResource(R.mipmap.icon_way_position);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(positionWidth, positionHeight);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // Example: screen width 1080 and posX 0.5 give a left margin of 540 - 52 = 488; height
            // 1920 and posY 0.25 give a top margin of 480 - 76 = 404, so the icon's bottom centre
            // lands on (540, 480).
            params.setMargins((int) (visualWidth * deviceEntity.getPosX()) - positionWidth / 2, (int) (visualHeight * deviceEntity.getPosY()) - positionHeight, 0, 0);
            imageView.setLayoutParams(params);
            positionRL.addView(imageView);
            // The handler looks devices up with the key "major|minor" built from a scanned beacon,
            // so only devices whose deviceId has that form can ever be matched.
            deviceInfoEntities.put(deviceEntity.getDeviceId(), deviceEntity);
        }

        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
        // Scanning starts first; the single MESSAGE_TIME message then starts the one-second loop,
        // which reschedules itself.
        startScanBeacons();
        handler.sendEmptyMessage(MESSAGE_TIME);
        lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);
        findViewById(R.id.music_running_continue).setOnClickListener(this);
        stepUtil = StepUtil.getIns(this);
        stepUtil._get_step(new StepUtil.StepListener() {
            @Override
            public void get_step(int step) {
                // Steps that arrive while paused are dropped, so they never reach tempSteps or the
                // display.
                if (isStart){
                    tempSteps += 1;
                    stepsTV.setText(String.valueOf(totalSteps + tempSteps));
                    // 步长按 1.4 米计算
                    double d1 = tempSteps * 1.4f / 1000f;
                    // d1 is the distance since the last checkpoint in km and d2 the running total
                    // in metres. Example: totalDistance 300 m and tempSteps 100 give d1 = 0.14 and
                    // d2 = 440, so 0.44 is shown.
                    double d2 = tempSteps * 1.4f+totalDistance;
                    distanceTV.setText(DisplayUtil.getDiceNumberString(totalDistance/1000D + d1, 2));
                    distanceScreenTV.setText(DisplayUtil.getDiceNumberString(totalDistance/1000D + d1, 2));

                    // totalTime is in milliseconds, so totalTime*1000/d2 is milliseconds per
                    // kilometre: 600000 ms over 2000 m gives 300000, five minutes per km. d2 is at
                    // least 1.4 here because tempSteps was just incremented.
                    speedTV.setText(DisplayUtil.countKMSpeed(totalTime*1000/d2));

                    // Calories for the current segment only, weight times km times the
                    // coefficient; weight 60 and d1 0.14 give about 4.14, shown on top of
                    // totalCalorie, which holds the checkpoint-confirmed amount.
                    double calorie = GlobalVariable.userInfoEntity.getWeight() * d1 * calorieCoefficient;
                    costCalorieTV.setText(DisplayUtil.getDiceNumberString(calorie + totalCalorie, 2));

                    // 目标达成
                    if (ttsController != null){
                        // targetDistance is in whole km, so a target of 3 is met once d2 reaches
                        // 3000 m; targetPlay is shared with the checkpoint path, so the goal is
                        // announced once per run.
                        if (d2 / 1000D >= targetDistance && targetDistance > 0 && !targetPlay){
                            targetPlay = true;
                            ttsController.playText("您已经完成了设定的目标!");
                        }
                    }
                }
            }
        });

        trackerManager = TrackerManager.getInstance();

        // Heart rate is switched on only if the tracker channel is already open when the screen
        // starts; otherwise heartPre stays 0 and no heart rate is uploaded or sent with the MRT
        // request.
        if (trackerManager.getConnectState() >= BleController.STATE_CHANNEL_OPEN){
            trackerManager.setHearRateSwitch(1);// 开启心率
            trackerManager.setHeartRateValueListener(valueListener);
        }
        if (ttsController != null){
            ttsController.playText("欢迎来到" + wayData.getWayName() + ",请在运动点标亮起后开始运动");
        }

        screenOpen = (SlideRightViewDragHelper) findViewById(R.id.music_running_screen_on);
        // Dragging the lock overlay's slider fades the overlay out again.
        screenOpen.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                screenRFhide();
            }
        });
        dragHelper = (SlideRightViewDragHelper) findViewById(R.id.get_order_drag_helper);
        dragHelper.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                // Pause: the timer loop ends because the next MESSAGE_TIME tick will not
                // reschedule itself. Clearing lastLocation and lastSampleJumped makes GPS
                // measuring restart from the first sample after continue, so movement while paused
                // is not counted.
                isStart = false;
                if (mMinewBeaconManager != null) {
                    BluetoothState mBluetoothState = mMinewBeaconManager.checkBluetoothState();
                    if (mBluetoothState == BluetoothState.BluetoothStatePowerOn) {
                        //停止扫描
                        mMinewBeaconManager.stopScan();
                    }
                }
                screenContinueshow();
                lastLocation = null;
                lastSampleJumped = false;
                dragHelper.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.fragment_music_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the run from this control uploads the totals through finishThisSports.
                finishThisSports();
            }
        });

        findViewById(R.id.music_running_music_bt).setOnClickListener(this);
        heartIV = (ImageView) findViewById(R.id.music_running_heartrate_iv);
        heartShowAnim();
    }

    /**
     * Fades the continue panel in; it is made visible as the fade starts so the fade can be seen.
     */
    private void screenContinueshow(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(lableTwoLL, "alpha", 0, 1);

        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                lableTwoLL.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
    /**
     * Each beat shrinks the heart icon to 60% and back over one second. onAnimationEnd builds a
     * new set and starts it, so the pulse repeats until onDestroy removes the listener and
     * cancels.
     */
    private void heartShowAnim(){
        anim1 = ObjectAnimator.ofFloat(heartIV, "scaleX", 1.0f, 0.6f, 1.0f);
        anim1.setDuration(1000);
        anim2 = ObjectAnimator.ofFloat(heartIV, "scaleY", 1.0f, 0.6f, 1.0f);
        anim2.setDuration(1000);
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                heartShowAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.play(anim1).with(anim2);
        animatorSet.start();
    }

    /**
     * Fades in the full-screen lock overlay; when the fade ends its slider is reset to the start
     * position so it can be dragged again.
     */
    private void screenRFshow(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(screenRF, "alpha", 0, 1);

        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                screenOpen.setSlideInit();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                screenRF.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
    /**
     * The overlay becomes INVISIBLE only after the fade ends; while it is visible, onKeyDown
     * swallows the back key.
     */
    private void screenRFhide(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(screenRF, "alpha", 1, 0);

        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                screenRF.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_running_continue:
                isStart = true;
                // Scanning resumes only if Bluetooth is on; startScanBeacons also registers the
                // ranging listener again.
                if (mBluetoothAdapter.isEnabled()) {
                    if (mMinewBeaconManager != null) {
                        //开始扫描
                        startScanBeacons();
                    }
                }
                // A tick still queued from before the pause is dropped, so this single message
                // starts exactly one new loop.
                handler.removeMessages(MESSAGE_TIME);
                handler.sendEmptyMessage(MESSAGE_TIME);
                // Hides the continue panel and resets the pause slider so the run can be paused
                // again.
                lableTwoLL.setVisibility(View.GONE);
                dragHelper.setVisibility(View.VISIBLE);
                dragHelper.setSlideInit();
                break;
            case R.id.music_running_music_bt:
                // Opens the music screen on top; the handler's timer loop keeps ticking beneath
                // it.
                startActivity(new Intent(this, MusicActivity.class));
                break;
            case R.id.music_running_screen_off:
                // Shows the lock overlay that hides the run screen until it is slid away.
                screenRFshow();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops what this screen started: queued ticks, the beacon scan and its listener, the
        // pulse animation, speech, and the tracker's heart rate stream.
        super.onDestroy();
        isStart = false;
        handler.removeCallbacksAndMessages(null);
        if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn) {
            mMinewBeaconManager.stopScan();
        }
        if (mMinewBeaconManager != null) {
            mMinewBeaconManager.setDeviceManagerDelegateListener(null);
        }
        if (animatorSet != null) {
            // Listeners are removed before cancel because cancel also calls onAnimationEnd, which
            // would otherwise start a new pulse.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        // Resets the shared current-music id to -1 and sends the music pause action to local
        // receivers.
        GlobalVariable.CURR_MUSIC_ID = -1;
        Intent msg = new Intent("ACTION_OPT_MUSIC_PAUSE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(msg);

        if (ttsController != null) {
            ttsController.destroy();
            ttsController = null;
        }
        if (trackerManager != null){
            trackerManager.setHearRateSwitch(0);// 关闭心率
            trackerManager.setHeartRateValueListener(null);
        }

    }

    /**
     * 开始扫描蓝牙设备
     */
    private void startScanBeacons() {
        // The adapter is fetched again on each call; nothing happens unless the manager exists and
        // Bluetooth is on.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mMinewBeaconManager != null){
            if (mBluetoothAdapter.isEnabled()){
                    // Scanning and the listener are set up only if Bluetooth is on, here or when
                    // continue is tapped.
                    mMinewBeaconManager.startScan();
                mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
                    @Override
                    public void onAppearBeacons(List<MinewBeacon> beacons) {

                    }

                    @Override
                    public void onDisappearBeacons(List<MinewBeacon> beacons) {

                    }

                    @Override
                    public void onRangeBeacons(List<MinewBeacon> beacons) {
                        // Each ranging callback sorts the list strongest first, then posts only
                        // the first beacon that passes both the route's RSSI threshold and the
                        // name prefix check, so the handler gets at most one beacon per callback.
                        if (beacons != null && beacons.size() > 0) {
                            if (beacons.size() > 1){
                                Collections.sort(beacons, beanconComp);
                            }
                            for (MinewBeacon minewBeacon : beacons) {
                                String strDevice = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();

                                int rssi = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
                                // 如果满足阈值
                                if (rssi >= wayData.getRssi()) {
                                    // Names are compared in lower case, so any capitalisation of
                                    // either prefix passes.
                                    if (strDevice.toLowerCase().startsWith("norlevex_") || strDevice.toLowerCase().startsWith("minibeacon_")){
                                        Message msg = Message.obtain();
                                        msg.what = MESSAGE_SCANNING;
                                        msg.obj = minewBeacon;
                                        handler.sendMessage(msg);
                                        // Because of the sort, this break leaves the strongest
                                        // qualifying beacon as the one sent.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onUpdateState(BluetoothState state) {
                        // Only shows a toast on power changes; scanning is not restarted here.
                        switch (state) {
                            case BluetoothStatePowerOn:
                                Toast.makeText(getApplicationContext(), "蓝牙已开启", Toast.LENGTH_SHORT).show();
                                break;
                            case BluetoothStatePowerOff:
                                Toast.makeText(getApplicationContext(), "蓝牙已关闭", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        }
    }

    private void updateDataForView(WayWrapper.DeviceEntity deviceInfoEntity) {
        // Settles the segment from the previous checkpoint to deviceInfoEntity. It runs only once
        // a start checkpoint exists, and the segment length is the preDistance of the new device
        // when its index is higher, otherwise that of the previous device, so walking back still
        // counts the segment between them.
        if (deviceInfoEntity != null  && lastDeviceInfoEntity != null) {
            double distance = 0;
            if ((deviceInfoEntity.getIndex() - lastDeviceInfoEntity.getIndex()) > 0) {
                distance = deviceInfoEntity.getPreDistance();
            } else {
                distance = lastDeviceInfoEntity.getPreDistance();
            }
            tempDistance = 0;
            // The step text already includes tempSteps, so parsing it back folds this segment's
            // steps into totalSteps before tempSteps is zeroed.
            totalSteps = Long.valueOf(stepsTV.getText().toString().trim());
            tempSteps = 0;
            // 当前总运动距离（米）
            double currentDistance = Double.valueOf(distanceTV.getText().toString().trim()) * 1000d;
            // 如果数据误差在库的阈值内，则累计。否则用真是数据。
            if ((currentDistance - totalDistance) > distance){
                // Example: confirmed 300 m, segment 150 m and 0.50 km shown: 500 - 300 = 200
                // exceeds 150, so 200 is added; with 0.40 km shown the step estimate is 100 and
                // 150 is used. The shown text has two decimals, so currentDistance moves in 10 m
                // steps.
                distance = currentDistance - totalDistance;
            }

            totalDistance += distance;

            // Distance is in metres here: weight 60 and 200 m give 60 × 200 × 0.4932 / 1000 =
            // 5.9184, rounded half up to 5.92 before being added.
            double calorie = GlobalVariable.userInfoEntity.getWeight() * distance * calorieCoefficient/1000;
            BigDecimal build = new BigDecimal(calorie).setScale(2, BigDecimal.ROUND_HALF_UP);
            // 卡路里
            totalCalorie += build.doubleValue();

            costCalorieTV.setText(new BigDecimal(totalCalorie).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            String dis = DisplayUtil.getDiceNumberString(totalDistance/1000D, 2);
            distanceTV.setText(dis);
            distanceScreenTV.setText(dis);
            // Same milliseconds-per-kilometre pace as the step listener, now against the confirmed
            // distance.
            speedTV.setText(DisplayUtil.countKMSpeed(totalTime * 1000 / totalDistance));
            if (ttsController != null) {
                // The spoken metres come from the rounded text, so 0.45 km is read as 450.
                int preDistance = (int) (Double.valueOf(dis) * 1000);
                ttsController.playText("您已经跑了" + preDistance + "米");
            }

            // 目标达成
            if (ttsController != null){
                if (totalDistance/1000D >= targetDistance && targetDistance > 0 && !targetPlay){
                    targetPlay = true;
                    ttsController.playText("您已经完成了设定的目标!");
                }
            }

            // 如果是终点，则结束运动
            if (deviceInfoEntity.getTrigger() == 1) {
                // The end-of-route upload carries no mrt value and is repeated by finishThisCircle
                // until a response arrives; this screen stays open and the timer keeps running.
                Map<String, String> runParm = new HashMap<>();
                runParm.put("stype", "2");
                runParm.put("wayId", String.valueOf(wayData.getWayId()));
                runParm.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
                runParm.put("consumeTime", String.valueOf(totalTime));
                runParm.put("stepPace", "0");
                runParm.put("stepNum", stepsTV.getText().toString().trim());
                runParm.put("speed", "0");
                if (heartPre > 0) {
                    runParm.put("heartRate", DisplayUtil.getDiceNumberString(heartPre, 0));
                }

                runParm.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));
                finishThisCircle(runParm);
            }

            // Checkpoint path into the MRT analysis, alongside the GPS sum checked on every tick.
            if (totalDistance >= wayData.getMRTDistance() && !isCommited){
                commitV2O();
            }
        }
    }

    private boolean isEnding = false;

    /**
     * 结束本次运动
     */
    private void finishThisSports() {
        // One finish upload at a time: taps while it is out send nothing, and a failure lets
        // the run be ended again.
        if (isEnding) return;
        isEnding = true;
        final Map<String, String> runParm = new HashMap<>();
        runParm.put("stype", "2");
        runParm.put("wayId", String.valueOf(wayData.getWayId()));
        // Distance and calories are parsed back from the shown two-decimal text, so the upload
        // matches the display; distance is converted from km to metres.
        runParm.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
        runParm.put("consumeTime", String.valueOf(totalTime));
        runParm.put("stepPace", "0");
        runParm.put("stepNum", stepsTV.getText().toString().trim());
        runParm.put("speed", "0");
        if (heartPre > 0){
            runParm.put("heartRate", DisplayUtil.getDiceNumberString(heartPre, 0));
        }
        // mrt is included once commitV2O has stored a time, even if that request failed.
        if (mrtTime > 0){
            runParm.put("mrt", String.valueOf(mrtTime));
        }
        runParm.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));

        // On a network error a short message is shown and the user stays on this screen.
        HttpRequestManager.finishRun(this, runParm, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                isEnding = false;
                Toast.makeText(WisdomWayActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity response) {
                if (response.getErrCode() == 0) {
                    // The result screen gets the uploaded values plus the shown speed text and, if
                    // an analysis succeeded, the MRT result; result code 3 is set before this
                    // screen finishes.
                    Intent intent = new Intent(WisdomWayActivity.this, WayResultActivity.class);
                    RunResultEntity runResultEntity = new RunResultEntity();
                    runResultEntity.setTimes(runParm.get("consumeTime"));
                    runResultEntity.setCalories(runParm.get("consumeCalorie"));
                    runResultEntity.setDistance(runParm.get("distance"));
                    runResultEntity.setSteps(runParm.get("stepNum"));
                    runResultEntity.setSpeed(speedTV.getText().toString().trim());
                    if (heartPre > 0){
                        runResultEntity.setHeartRate(DisplayUtil.getDiceNumberString(heartPre, 0));
                    }
                    intent.putExtra("wayData", wayData);
                    intent.putExtra("runResultEntity", runResultEntity);
                    if (vo2MRTWrapper != null){
                        intent.putExtra("vo2MRTWrapper", vo2MRTWrapper);
                    }
                    startActivity(intent);
                    setResult(3);
                    finish();
                } else {
                    isEnding = false;
                    Toast.makeText(WisdomWayActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void finishThisCircle(final Map<String, String> runParm) {
        // The response body is ignored, a non-zero errCode included, so only onError leads to a
        // resend.
        HttpRequestManager.finishRunCallBack(this, runParm, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is sent again 3 s later with the same parameters, with no count
                // limit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishThisCircle(runParm);
                    }
                }, 3000);
            }

            @Override
            public void onResponse(BaseEntity response) {
            }
        });
    }

    /**
     * Continue panel shown while paused; the continue click hides it again.
     */
    private LinearLayout lableTwoLL;
    // 蓝牙控制
    private Comparator beanconComp = new Comparator<MinewBeacon>() { //降序排列
        @Override
        public int compare(MinewBeacon first, MinewBeacon second) {
            // Orders by RSSI, strongest first: -60 against -80 returns -80 - (-60) = -20, so -60
            // sorts ahead.
            int intValue = first.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            int intValue1 = second.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            return intValue1 - intValue;
        }
    };
    /**
     * Created on the main thread with the activity, so timer ticks and beacon messages posted from
     * the scan callback are all handled there, one at a time.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_TIME:
                    // checkGPSDistance runs before totalTime grows, so it sees 0, 3000, 6000 and
                    // so on and samples GPS on those ticks.
                    if (isStart){
                        checkGPSDistance();
                        handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
                        totalTime += 1000;
                        timeTV.setText(DisplayUtil.countDown2TimeMusicrun(totalTime));
                    }
                    break;
                case MESSAGE_SCANNING:
                    if (deviceInfoEntities != null && deviceInfoEntities.size() > 0) {
                        // Major+Minor
                        MinewBeacon minewBeacon = (MinewBeacon) msg.obj;
                        String major = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue();
                        String minor = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue();
                        int rssi = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
                        // The same "major|minor" form the route's deviceIds must have; beacons of
                        // other devices are ignored.
                        String key = major + "|" + minor;
                        if (deviceInfoEntities.containsKey(key)) {
                            WayWrapper.DeviceEntity deviceInfoEntity = deviceInfoEntities.get(key);
                            // 初次进入
                            if (lastBeacon == null || lastBeacon.equals("")) {
                                lastDeviceInfoEntity = deviceInfoEntity;
                                totalDistance = tempDistance;
                                ImageView positionIV = (ImageView) positionRL.findViewById(deviceInfoEntity.getId());
                                positionIV.setImageResource(R.mipmap.icon_way_position_now);
                                lastBeacon = key;
                            } else {
                                // 到了新的地点
                                if (!lastBeacon.equals(key)) {
                                    // Totals must be updated before lastBeacon changes, because
                                    // updateDataForView compares against the previous checkpoint.
                                    updateDataForView(deviceInfoEntity);
                                    // Hearing the same beacon again changes nothing; on a new one
                                    // the previous marker goes back to the normal icon, so only
                                    // the latest checkpoint is highlighted.
                                    lastDeviceInfoEntity = deviceInfoEntity;
                                    WayWrapper.DeviceEntity lastEntity = deviceInfoEntities.get(lastBeacon);
                                    ImageView positionIV = (ImageView) positionRL.findViewById(lastEntity.getId());
                                    positionIV.setImageResource(R.mipmap.icon_way_position);

                                    positionIV = (ImageView) positionRL.findViewById(deviceInfoEntity.getId());
                                    positionIV.setImageResource(R.mipmap.icon_way_position_now);
                                    lastBeacon = key;
                                }
                            }
                        }
                    }
                    break;
            }

        }
    };


    private SlideRightViewDragHelper screenOpen;

    /**
     * Metres summed from accepted GPS samples, compared with the route's MRT distance on every
     * tick.
     */
    private double totalTmepDistance = 0;
    private boolean isCommited = false;
    /**
     * Last accepted GPS point; null until the first sample and again after a pause.
     */
    private LatLng lastLocation;
    private boolean lastSampleJumped = false;

    public void checkGPSDistance() {
        if (totalTime % 3000 == 0) {
            // The first sample after start or resume only stores the point.
            if (lastLocation == null) {
                lastLocation = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
            } else {
                LatLng latLng = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
                double distance = DistanceUtil.getDistance(lastLocation, latLng);
                // Moves under 0.5 m or of 50 m or more are dropped without moving lastLocation, so
                // the next sample is measured from the last accepted point, not the rejected one. A
                // second jump in a row means the runner has really moved, so lastLocation then
                // moves to it.
                if (distance >= 0.5 && distance < 50) {
                    totalTmepDistance += distance;
                    lastLocation = latLng;
                } else if (distance >= 50 && lastSampleJumped) {
                    lastLocation = latLng;
                }
                // Example: moves of 3 m, 80 m, 80 m: the first adds 3 m, the second only sets this
                // flag, and the third follows a jump, so lastLocation moves there but still
                // nothing is added.
                lastSampleJumped = distance >= 50;
            }
        }

        // isCommited is set while a request is out and stays set after a successful response, so
        // a tick sends another request only after one has failed. The checkpoint path at the end
        // of updateDataForView does the same.
        if (totalTmepDistance >= wayData.getMRTDistance() && !isCommited){
            commitV2O();
        }
    }

    /**
     * Sends the stored time together with heartPre, the mean heart rate so far; a successful
     * response is kept in vo2MRTWrapper for the result screen.
     */
    private synchronized void commitV2O(){
        // mrtTime is stored when the first request is sent, whatever its outcome, and a retry
        // sends that same time. finishThisSports reports it whenever it is above 0.
        if (mrtTime == 0) mrtTime = totalTime;
        isCommited = true;
        HttpRequestManager.analyseMRT(this, mrtTime, heartPre, new OkHttpClientManager.RequestResultCallback<Vo2MRTWrapper>(){

            @Override
            public void onError(Request request, Exception e) {
                isCommited = false;
            }

            @Override
            public void onResponse(Vo2MRTWrapper response) {
                if (response.getErrCode() == 0){
                    vo2MRTWrapper = response;
                    isCommited = true;
                } else {
                    isCommited = false;
                }
            }
        });
    }

    private TTSController ttsController;
    private TrackerManager trackerManager;
    private HeartRateValueListener valueListener = new HeartRateValueListener() {

        @Override
        public void onRTHeartRate(RTHeartRate rtHeartRate) {
            // Running mean: mean 100 over two readings and a new 130 give (100 × 2 + 130) / 3 =
            // 110; heartCount is incremented first so the divisor includes the new reading.
            heartCount++;
            heartPre = (heartPre*(double)(heartCount-1) + (double)rtHeartRate.getHeartRate())/heartCount;
            heartRateTV.setText(String.valueOf(rtHeartRate.getHeartRate()));
        }
    };
    private long heartCount = 0l;
    /**
     * Mean heart rate over all readings; 0 until the first one, and uploads include it only when
     * above 0.
     */
    private double heartPre = 0d;

    /**
     * 步行相关
     */
    private StepUtil stepUtil;
    /**
     * Set once the goal is announced, by either the step listener or a checkpoint.
     */
    private boolean targetPlay = false;

    private Vo2MRTWrapper vo2MRTWrapper;
    /**
     * Elapsed milliseconds when the MRT distance was first reached; 0 means not reached.
     */
    private long mrtTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the lock overlay is up; otherwise a dialog asks for
        // confirmation, and confirming finishes without any upload, so only onDestroy cleanup
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (screenRF.getVisibility() == View.VISIBLE){
                return true;
            }
            new AlertButtonDialog(WisdomWayActivity.this).builder().setTitle("提示")
                    .setMsg("退出后数据将被清空,确定退出本次运动？")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
