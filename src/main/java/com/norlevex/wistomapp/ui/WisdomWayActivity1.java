/*
 * Tracks a run along a route marked by Bluetooth beacons, showing time, steps, distance, speed,
 * calories and heart rate over the route image. onCreate puts one marker per route device on the
 * image, then starts beacon scanning, a 1 s timer chain, step counting and, if a tracker is
 * connected, heart-rate updates. Range results reach the handler as MESSAGE_SCANNING, where a
 * beacon counts as a checkpoint only if it is the neighbour of the previous one in the current
 * direction; updateDataForView then folds that segment into the totals. Between checkpoints the
 * step listener shows an estimate from tempSteps at 1.4 m per step, and updateDataForView reads
 * that shown text back as the new base. GPS samples from the timer and checkpoint distance can
 * each trigger commitV2O, and finishThisSports uploads the final figures and opens the result
 * screen; isStart pauses both the timer and step counting.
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
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Main-thread screen for one route run; all counters below are plain fields touched from the
 * handler, UI callbacks and network callbacks.
 */
public class WisdomWayActivity1 extends BaseFragmentActivity implements View.OnClickListener {
    private static final int MESSAGE_SCANNING = 4;
    private static final int MESSAGE_TIME = 0;
    private FrameLayout positionRL;
    private ImageView wayMapIV;
    private TextView timeTV, costCalorieTV, stepsTV, speedTV,heartRateTV,distanceTV,distanceScreenTV;
    /**
     * Marker size in pixels; the margins in onCreate subtract half the width and the full height
     * so the marker's bottom centre sits on the device's point.
     */
    private int positionWidth = 104, positionHeight = 76;
    private WayWrapper.WaysEntity wayData;
    private BluetoothAdapter mBluetoothAdapter;
    private MinewBeaconManager mMinewBeaconManager;
    /**
     * Route devices keyed by getDeviceId; the handler looks up "major|minor" built from the scan,
     * so only device ids in that form ever match.
     */
    private Map<String, WayWrapper.DeviceEntity> deviceInfoEntities;
    /**
     * Metres confirmed at checkpoints; the step estimate is added on top of it for display.
     */
    private double totalDistance = 0l;
    /**
     * Elapsed run time in milliseconds, advanced by 1000 on each timer tick while isStart is true.
     */
    private long totalTime = 0l;
    private double totalCalorie = 0l;//消耗卡路里
    /**
     * Steps confirmed at the last checkpoint, read back from stepsTV in updateDataForView.
     */
    private long totalSteps = 0l;//总步数
    private StepUtil stepUtil;
    /**
     * Only ever set to 0, so copying it into totalDistance at the first checkpoint starts
     * confirmed distance at zero.
     */
    private double tempDistance = 0l;
    /**
     * Steps since the last checkpoint; each step callback adds one, whatever count the callback
     * passes.
     */
    private long tempSteps = 0l;
    /**
     * Cleared by the drag release and onDestroy, set by the continue button; while false the timer
     * stops rescheduling and steps are not counted.
     */
    private boolean isStart = true;
    /**
     * Calories = weight × kilometres × 0.4932; for example 60 kg over 1 km gives about 29.59.
     */
    private float calorieCoefficient = 0.4932f;
    private LinearLayout lableTwoLL;
    /**
     * Direction along device indices: true means only index last+1 is accepted next, false only
     * last-1.
     */
    private boolean isOrder = true;
    private SlideRightViewDragHelper dragHelper;
    private FrameLayout screenRF;
    private TouchFinishView touchFinishView;
    private TTSController ttsController;
    /**
     * Goal in kilometres from the intent; -1 or any value of 0 or less means no goal, since both
     * goal checks require targetDistance > 0.
     */
    private int targetDistance = -1;
    /**
     * Keeps the goal announcement to a single play across both the step listener and
     * updateDataForView.
     */
    private boolean targetPlay = false;
    private TrackerManager trackerManager;
    /**
     * 屏幕开启和关闭控制
     */
    private SlideRightViewDragHelper screenOpen;
    private ImageView screenOffIV;
    /**
     * 实时心率监听实例
     */
    private HeartRateValueListener valueListener = new HeartRateValueListener() {
        @Override
        public void onRTHeartRate(RTHeartRate rtHeartRate) {
            // Keeps a running mean in heartPre; for example readings 80 then 90 give heartCount 2
            // and heartPre (80×1+90)/2 = 85.
            heartCount++;
            heartPre = (heartPre*(heartCount-1)+rtHeartRate.getHeartRate())/heartCount;
            heartRateTV.setText(String.valueOf(rtHeartRate.getHeartRate()));
        }
    };
    private long heartCount = 0;
    private double heartPre = 0;
    /**
     * The checkpoint reached before the current one; updateDataForView compares indices against it
     * to choose the segment length.
     */
    private WayWrapper.DeviceEntity lastDeviceInfoEntity;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick reschedules itself only while isStart is true, so pausing ends the
                // chain and the continue button starts a new one. checkGPSDistance runs before
                // totalTime grows, so samples fall on 0, 3000, 6000 ms and so on.
                case MESSAGE_TIME:
                    if (isStart) {
                        checkGPSDistance();
                        handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
                        totalTime += 1000;
                        timeTV.setText(DisplayUtil.countDown2TimeMusicrun(totalTime));
                    }
                    break;
                // Beacons arrive here from onRangeBeacons, at most one per range callback, already
                // filtered by RSSI and name.
                case MESSAGE_SCANNING:
                    if (deviceInfoEntities != null && deviceInfoEntities.size() > 0) {
                        MinewBeacon minewBeacon = (MinewBeacon) msg.obj;
                        String major = minewBeacon.getBeaconValue(
                                BeaconValueIndex.MinewBeaconValueIndex_Major)
                                .getStringValue();
                        String minior = minewBeacon.getBeaconValue(
                                BeaconValueIndex.MinewBeaconValueIndex_Minor)
                                .getStringValue();
                        int rssi = minewBeacon.getBeaconValue(
                                BeaconValueIndex.MinewBeaconValueIndex_RSSI)
                                .getIntValue();
                        // For example major 10 and minor 3 give the key "10|3".
                        String deviceId = major + "|" + minior;
                        if (deviceInfoEntities.containsKey(deviceId)) {
                            WayWrapper.DeviceEntity deviceInfoEntity = deviceInfoEntities.get(deviceId);
                            // First checkpoint of the run: any known beacon is accepted and no
                            // distance is added. Index 0 sets forward, the last index (size-1)
                            // sets backward, and any other index keeps the current direction.
                            if (lastBeacon == null || lastBeacon.equals("")) {
                                if (deviceInfoEntity.getIndex() == 0) {
                                    isOrder = true;
                                } else {
                                    if (deviceInfoEntity.getIndex() == deviceInfoEntities.size() - 1) {
                                        isOrder = false;
                                    }
                                }
                                lastDeviceInfoEntity = deviceInfoEntity;
                                totalDistance = tempDistance;
                                ImageView imageView = (ImageView) positionRL.findViewById(deviceInfoEntity.getId());
                                imageView.setImageResource(R.mipmap.icon_way_position_now);
                                lastBeacon = deviceId;
                            } else {
                                // Hearing the same beacon again changes nothing.
                                if (!lastBeacon.equals(deviceId)) {
                                    lastDeviceInfoEntity = deviceInfoEntities.get(lastBeacon);
                                    // A beacon that is not the direct neighbour in the current
                                    // direction is dropped outright, leaving lastBeacon unchanged;
                                    // for example, going forward from index 2, only index 3 is
                                    // taken.
                                    if (isOrder) {
                                        if (lastDeviceInfoEntity.getIndex() + 1 != deviceInfoEntity.getIndex()) {
                                            return;
                                        }
                                    } else {
                                        if (lastDeviceInfoEntity.getIndex() - 1 != deviceInfoEntity.getIndex()) {
                                            return;
                                        }
                                    }
                                    // Reaching either end reverses the expected direction, so the
                                    // route can be run back and forth with each leg counted.
                                    if (deviceInfoEntity.getIndex() == 0) {
                                        isOrder = true;
                                    } else {
                                        if (deviceInfoEntity.getIndex() == deviceInfoEntities.size() - 1) {
                                            isOrder = false;
                                        }
                                    }
                                    // updateDataForView runs before lastBeacon moves on, and
                                    // reads lastDeviceInfoEntity, the previous checkpoint.
                                    updateDataForView(deviceInfoEntity);
                                    // Moves the highlighted marker from the previous checkpoint to
                                    // the new one, found by the view ids set in onCreate.
                                    ImageView imageView = (ImageView) positionRL.findViewById(lastDeviceInfoEntity.getId());
                                    imageView.setImageResource(R.mipmap.icon_way_position);
                                    imageView = (ImageView) positionRL.findViewById(deviceInfoEntity.getId());
                                    imageView.setImageResource(R.mipmap.icon_way_position_now);
                                    lastBeacon = deviceId;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private String lastBeacon;
    /**
     * Sorts strongest signal first; for RSSI -60 and -75, compare returns -75-(-60) = -15, so -60
     * comes first.
     */
    private Comparator beanconComp = new Comparator<MinewBeacon>() {
        @Override
        public int compare(MinewBeacon lhs, MinewBeacon rhs) {
            int xRssi = lhs.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            int yRssi = rhs.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            return yRssi - xRssi;
        }
    };
    /**
     * GPS anchor for checkGPSDistance; null means the next sample only sets a new anchor.
     */
    private LatLng lastLocation;
    private boolean lastSampleJumped = false;
    /**
     * Metres summed from GPS samples, kept apart from totalDistance and used only for the MRT
     * threshold.
     */
    private double totalTmepDistance = 0;
    /**
     * Set while a commitV2O request is out and after its success; blocks further submissions from
     * both distance checks.
     */
    private boolean isCommited = false;
    private Vo2MRTWrapper vo2MRTWrapper;
    /**
     * Elapsed time at the first MRT submission, 0 until then.
     */
    private long mrtTime = 0l;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_running_new);
        // getExtras() must be non-null here, as the route data is read from the same extras below.
        targetDistance = getIntent().getExtras().getInt("targetDistance",-1);
        ttsController = TTSController.getInstance(this);
        ttsController.init();
        wayData = (WayWrapper.WaysEntity) getIntent().getExtras().getSerializable("wayData");
        dragHelper = (SlideRightViewDragHelper) findViewById(R.id.get_order_drag_helper);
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
        deviceInfoEntities = new HashMap<>();// 根据扫描结果取出符合的蓝牙信息
        Glide.with(this).load(wayData.getWayImg()).into(wayMapIV);
        int screenHeight = DisplayUtil.getScreenHeight(this);
        int screenWidth = DisplayUtil.getScreenWidth(this);
        // Each device gets a marker whose view id is the device id, which is how the handler later
        // finds it. For example, screen width 1080 and posX 0.5 give a left margin of 540-52 =
        // 488, and height 1920 and posY 0.25 give a top margin of 480-76 = 404.
        for (WayWrapper.DeviceEntity deviceEntity : wayData.getDevices()) {
            ImageView positionIV = new ImageView(this);
            positionIV.setId(deviceEntity.getId());
            positionIV.setImageResource(R.mipmap.icon_way_position);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(positionWidth, positionHeight);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.setMargins((int) (screenWidth * deviceEntity.getPosX()) - positionWidth / 2,
                    (int) (screenHeight * deviceEntity.getPosY()) - positionHeight, 0, 0);
            positionIV.setLayoutParams(layoutParams);
            positionRL.addView(positionIV);
            deviceInfoEntities.put(deviceEntity.getDeviceId(), deviceEntity);
        }
        // Scanning and the first timer tick start only after every device is in
        // deviceInfoEntities.
        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
        startScanBeacons();
        handler.sendEmptyMessage(MESSAGE_TIME);
        lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);
        findViewById(R.id.music_running_continue).setOnClickListener(this);
        stepUtil = StepUtil.getIns(this);
        // Between checkpoints the figures are estimates at 1.4 m per step. For example,
        // totalDistance 400 and tempSteps 100 give distance 0.14 km and currentDistance 540 m,
        // shown as 0.54. Speed is passed as milliseconds per kilometre, and with 60 kg the
        // estimate adds 60×0.14×0.4932 ≈ 4.14 kcal to the shown total.
        stepUtil._get_step(new StepUtil.StepListener() {
            @Override
            public void get_step(int steps) {
                if (isStart) {
                    tempSteps++;
                    long currentSteps = totalSteps + tempSteps;
                    stepsTV.setText(String.valueOf(currentSteps));
                    double distance = (tempSteps * 1.4f) / 1000;
                    double currentDistance = totalDistance + 1.4f*tempSteps;
                    distanceTV.setText(DisplayUtil.getDiceNumberString(totalDistance/1000+distance,2));
                    distanceScreenTV.setText(DisplayUtil.getDiceNumberString(totalDistance/1000+distance,2));
                    speedTV.setText(DisplayUtil.countKMSpeed(1000 * totalTime / currentDistance));
                    double calorie = GlobalVariable.userInfoEntity.getWeight() * distance * calorieCoefficient;
                    costCalorieTV.setText(DisplayUtil.getDiceNumberString(calorie + totalCalorie,2));
                    if (ttsController != null && currentDistance/1000>=targetDistance && targetDistance>0 && !targetPlay) {
                        targetPlay = true;
                        ttsController.playText("您已经完成了设定的目标!");
                    }
                }
            }
        });
        trackerManager = TrackerManager.getInstance();
        // Heart rate is switched on only if the tracker is already at or past channel-open when
        // the screen starts; a later connection is not picked up here.
        if (trackerManager.getConnectState() >= BleController.STATE_CHANNEL_OPEN) {
            trackerManager.setHearRateSwitch(1);
            trackerManager.setHeartRateValueListener(valueListener);
        }
        if(ttsController!=null){
            ttsController.playText("欢迎来到"+wayData.getWayName()+",请在运动点标亮起后开始运动");
        }
        screenOpen = (SlideRightViewDragHelper) findViewById(R.id.music_running_screen_on);
        // Sliding the lock overlay releases it and fades it out.
        screenOpen.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                screenRFhide();
            }
        });
        // Pause: time and steps stop, scanning stops, and the continue panel fades in. Clearing
        // lastLocation makes the first sample after resuming a fresh anchor, so movement while
        // paused is not added to GPS distance.
        dragHelper.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                isStart = false;
                //停止扫描该蓝牙信息
                if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn) {
                    mMinewBeaconManager.stopScan();
                }
                screenContinueshow();
                lastLocation = null;
                lastSampleJumped = false;
                dragHelper.setVisibility(View.GONE);
            }
        });
        // Tapping this view ends the run through the upload in finishThisSports.
        findViewById(R.id.fragment_music_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThisSports();
            }
        });
        findViewById(R.id.music_running_music_bt).setOnClickListener(this);
        heartIV = (ImageView) findViewById(R.id.music_running_heartrate_iv);
        heartShowAnim();
    }

    private ObjectAnimator anim1, anim2;
    private AnimatorSet animatorSet;
    private ImageView heartIV;
    /**
     * Fades the continue panel in over 1 s, making it visible at the start so the fade can be
     * seen.
     */
    private void screenContinueshow() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(lableTwoLL,
                "alpha", 0f, 1f);
        anim.setDuration(1000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                lableTwoLL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        anim.start();
    }
    /**
     * Fades the lock overlay in, then resets its slider so it can be dragged again.
     */
    private void screenRFshow() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(screenRF,
                "alpha", 0f, 1f);
        anim.setDuration(1000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                screenRF.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                screenOpen.setSlideInit();
            }
        });
        anim.start();
    }
    /**
     * Pulses the heart icon from scale 1 to 0.6 and back in 1 s. onAnimationEnd builds and starts
     * a fresh set, so the pulse loops until onDestroy removes the listeners before cancelling,
     * since a cancel also ends the animation and would otherwise restart it.
     */
    private void heartShowAnim(){
        anim1 = ObjectAnimator.ofFloat(heartIV, "scaleX", new float[]{1f, 0.6f,1f});
        anim1.setDuration(1000);
        anim2 = ObjectAnimator.ofFloat(heartIV, "scaleY", new float[]{1f, 0.6f,1f});
        anim2.setDuration(1000);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                heartShowAnim();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.play(anim1).with(anim2);
        animatorSet.start();
    }
    /**
     * Fades the overlay out, then marks it INVISIBLE, which the back-key check relies on to let
     * the exit dialog show again.
     */
    private void screenRFhide() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(screenRF,
                "alpha", 1f, 0f);
        anim.setDuration(1000);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                screenRF.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Resume: mBluetoothAdapter was set in startScanBeacons. Pending ticks are removed
            // before a new one is sent, so two chains never run at once and count time twice.
            case R.id.music_running_continue:
                isStart = true;
                if (mBluetoothAdapter.isEnabled() && mMinewBeaconManager != null) {
                    mMinewBeaconManager.startScan();
                }
                handler.removeMessages(MESSAGE_TIME);
                handler.sendEmptyMessage(MESSAGE_TIME);
                lableTwoLL.setVisibility(View.GONE);
                dragHelper.setVisibility(View.VISIBLE);
                dragHelper.setSlideInit();
                break;
            case R.id.music_running_screen_off:
                screenRFshow();
                break;
            case R.id.music_running_music_bt:
                startActivity(new Intent(this,MusicActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStart = false;
        // Drops pending timer ticks and beacon messages, so no UI updates run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn) {
            mMinewBeaconManager.stopScan();
        }
        if (mMinewBeaconManager != null) {
            mMinewBeaconManager.setDeviceManagerDelegateListener(null);
        }
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        GlobalVariable.CURR_MUSIC_ID = -1;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PAUSE"));
        if (ttsController != null) {
            ttsController.destroy();
            ttsController = null;
        }
        if (trackerManager != null) {
            trackerManager.setHearRateSwitch(0);
            trackerManager.setHeartRateValueListener(null);
        }
    }

    /**
     * Scanning starts only if Bluetooth is on, but the listener is installed either way.
     */
    private void startScanBeacons() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mMinewBeaconManager != null) {
            if (mBluetoothAdapter.isEnabled())
                mMinewBeaconManager.startScan();
            //侦听扫描结果
            mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
                @Override
                public void onAppearBeacons(List<MinewBeacon> list) {

                }

                @Override
                public void onDisappearBeacons(List<MinewBeacon> list) {

                }

                @Override
                public void onRangeBeacons(List<MinewBeacon> list) {
                    // After sorting strongest first, only the first beacon at or above the route's
                    // RSSI threshold whose name starts with one of the two prefixes, compared in
                    // lower case, is forwarded. For example, with threshold -70, a -65 beacon with
                    // another name is skipped and a -68 "norlevex_" one is sent.
                    if (list != null && list.size() > 0) {
                        Collections.sort(list, beanconComp);
                        for (MinewBeacon minewBeacon : list) {
                            String name = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();
                            int rssi = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
                            if(rssi>=wayData.getRssi() && (name.toLowerCase().startsWith("norlevex_") || name.toLowerCase().startsWith("minibeacon_"))){
                                Message msg = Message.obtain();
                                msg.what = MESSAGE_SCANNING;
                                msg.obj = minewBeacon;
                                handler.sendMessage(msg);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onUpdateState(BluetoothState bluetoothState) {
                    switch (bluetoothState) {
                        case BluetoothStatePowerOn:
                            Toast.makeText(getApplicationContext(), "BluetoothStatePowerOn", Toast.LENGTH_SHORT).show();
                            break;
                        case BluetoothStatePowerOff:
                            Toast.makeText(getApplicationContext(), "BluetoothStatePowerOff", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 更新运动数据
     */
    private void updateDataForView(WayWrapper.DeviceEntity deviceEntity) {
        // Called only for an accepted neighbour, so the index difference is 1 or -1.
        if(deviceEntity==null || lastDeviceInfoEntity==null){
            return;
        }
        double distance = 0;
        // Going up uses the new device's preDistance and going down uses the previous one's, so
        // the segment between indices 2 and 3 is always the preDistance of index 3, whichever way
        // it is run.
        if(deviceEntity.getIndex() - lastDeviceInfoEntity.getIndex()>0){
            distance = deviceEntity.getPreDistance();
        }else{
            distance = lastDeviceInfoEntity.getPreDistance();
        }
        // Ends the step estimate: the shown steps become the confirmed base and tempSteps restarts
        // at 0.
        tempDistance = 0;
        totalSteps = Long.valueOf(stepsTV.getText().toString().trim());
        tempSteps = 0;
        // Reads the shown distance, which includes the step estimate, back in metres. If the steps
        // went further than the segment, that figure wins; for example, totalDistance 400,
        // preDistance 150 and shown 0.58 km give 180 > 150, so totalDistance becomes 580.
        double currentTotalDistance = Double.valueOf(distanceTV.getText().toString().trim()) * 1000;
        if(currentTotalDistance-totalDistance>distance){
            distance = currentTotalDistance-totalDistance;
        }
        totalDistance = totalDistance+distance;
        // Segment calories in kcal, rounded to 2 decimals before being added; for example 60 kg
        // over 150 m gives 60×150×0.4932/1000 ≈ 4.44.
        double calorie = GlobalVariable.userInfoEntity.getWeight()*distance * calorieCoefficient/1000;
        BigDecimal bigDecimal = new BigDecimal(calorie);
        bigDecimal = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP);
        totalCalorie += bigDecimal.doubleValue();
        String calorieStr = new BigDecimal(totalCalorie).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
        costCalorieTV.setText(calorieStr);
        String distanceStr = DisplayUtil.getDiceNumberString(totalDistance / 1000, 2);
        distanceTV.setText(distanceStr);
        distanceScreenTV.setText(distanceStr);
        // Speed is recomputed from confirmed distance only, in milliseconds per kilometre.
        speedTV.setText(DisplayUtil.countKMSpeed(1000 * totalTime / totalDistance));
        if(ttsController!=null){
            // The spoken figure is the rounded shown distance in whole metres.
            ttsController.playText("您已经跑了"+(int)(Double.valueOf(distanceStr)*1000)+"米");
        }
        if (ttsController != null && totalDistance/1000>=targetDistance && targetDistance>0 && !targetPlay) {
            targetPlay = true;
            ttsController.playText("您已经完成了设定的目标!");
        }

        // Devices marked with trigger 1 send an interim upload of the current shown figures;
        // distance goes as shown km × 1000, for example "0.58" becomes "580.0".
        if(deviceEntity.getTrigger()==1){
            Map<String,String> params = new HashMap<>();
            params.put("stype", "2");
            params.put("wayId", String.valueOf(wayData.getWayId()));
            params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
            params.put("consumeTime", String.valueOf(totalTime));
            params.put("stepPace", "0");
            params.put("stepNum", stepsTV.getText().toString().trim());
            params.put("speed", "0");
            if(heartPre>0){
                params.put("heartRate", DisplayUtil.getDiceNumberString(heartPre,0));
            }
            params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));
            finishThisCircle(params);
        }
        // Checkpoint distance can also start the MRT submission, besides the GPS distance in
        // checkGPSDistance.
        if(totalDistance >=wayData.getMRTDistance() && !isCommited){
            commitV2O();
        }
    }

    /**
     * Set while a finish upload is out, and cleared when it fails.
     */
    private boolean isEnding = false;

    private void finishThisSports(){
        // One finish upload at a time: taps while it is out send nothing, and a failure lets
        // the run be ended again.
        if (isEnding) return;
        isEnding = true;
        // Figures are read from the shown text, so they match what the user sees; heartRate and
        // mrt are added only when they have a positive value.
        final Map<String, String> params = new HashMap<>();
        params.put("stype", "2");
        params.put("wayId", String.valueOf(wayData.getWayId()));
        params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
        params.put("consumeTime", String.valueOf(totalTime));
        params.put("stepPace", "0");
        params.put("stepNum", stepsTV.getText().toString().trim());
        params.put("speed", "0");
        if(heartPre>0){
            params.put("heartRate", DisplayUtil.getDiceNumberString(heartPre,0));
        }
        if(mrtTime>0){
            params.put("mrt","" + mrtTime);
        }
        params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));
        // On error a short message is shown, and the user can tap again. On success the result
        // screen gets the same string values that were uploaded.
        HttpRequestManager.finishRun(WisdomWayActivity1.this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                isEnding = false;
                Toast.makeText(WisdomWayActivity1.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity response) {
                // On success the result screen opens and this screen finishes; speed is taken from
                // its shown text rather than from params.
                if (response.getErrCode() == 0) {
                    Intent intent = new Intent(WisdomWayActivity1.this, WayResultActivity.class);
                    RunResultEntity runResultEntity = new RunResultEntity();
                    runResultEntity.setTimes(params.get("consumeTime"));
                    runResultEntity.setCalories(params.get("consumeCalorie"));
                    runResultEntity.setDistance(params.get("distance"));
                    runResultEntity.setSteps(params.get("stepNum"));
                    runResultEntity.setSpeed(speedTV.getText().toString().trim());
                    if(heartPre>0){
                        runResultEntity.setHeartRate(DisplayUtil.getDiceNumberString(heartPre,0));
                    }
                    intent.putExtra("wayData", wayData);
                    intent.putExtra("runResultEntity", runResultEntity);
                    if(vo2MRTWrapper!=null){
                        intent.putExtra("vo2MRTWrapper", vo2MRTWrapper);
                    }
                    startActivity(intent);
                    setResult(3);
                    finish();
                } else {
                    isEnding = false;
                    Toast.makeText(WisdomWayActivity1.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 每到达一个打卡点去完成一次请求
     * @param params
     */
    private void finishThisCircle(final Map<String, String> params){
        // Checkpoint uploads ignore any response body; only a transport error triggers the resend
        // below.
        HttpRequestManager.finishRunCallBack(WisdomWayActivity1.this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed checkpoint upload is resent 3 s later with the same params on every
                // error, with no limit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishThisCircle(params);
                    }
                }, 3000);
            }

            @Override
            public void onResponse(BaseEntity response) {
            }
        });
    }

    /**
     * 每3秒累计一次GPS定位距离，达到MRT距离后提交
     */
    public void checkGPSDistance() {
        // totalTime advances in steps of 1000, so this samples GPS every third tick. A jump under
        // 0.5 m or of 50 m or more is dropped without moving lastLocation, so the next sample is
        // measured from the same anchor. A second jump in a row means the runner has really moved,
        // so lastLocation then moves to it.
        if (totalTime % 3000 == 0) {
            if(lastLocation==null){
                lastLocation = new LatLng(GlobalVariable.LATITUDE,GlobalVariable.LONGITUDE);
            }else{
                LatLng currentLatlng = new LatLng(GlobalVariable.LATITUDE,GlobalVariable.LONGITUDE);
                // A local value, separate from the field of the same name. For example, 12 m is
                // added and moves the anchor; a first 60 m reading is dropped and sets
                // lastSampleJumped; a second 60 m reading in a row moves the anchor and adds
                // nothing.
                double tempDistance = DistanceUtil.getDistance(lastLocation,currentLatlng);
                if(tempDistance>=0.5 && tempDistance<50){
                    totalTmepDistance+=tempDistance;
                    lastLocation = currentLatlng;
                }else if(tempDistance>=50 && lastSampleJumped){
                    lastLocation = currentLatlng;
                }
                lastSampleJumped = tempDistance>=50;
            }

        }
        // This check runs on every tick, not just on sample ticks, so after a failed submission it
        // is retried within a second while the threshold is still met.
        if(totalTmepDistance >=wayData.getMRTDistance() && !isCommited){
            commitV2O();
        }
    }

    /**
     *  提交上传查询vo2图标
     */
    private synchronized void commitV2O() {
        // Elapsed ms at the first submission. It is sent as "mrt" in the final upload only when
        // above 0. isCommited is set while a request is out and stays set after a success, so a
        // tick that qualifies sends again, with this same time, only after a failure.
        if (mrtTime == 0) mrtTime = totalTime;
        isCommited = true;
        // Sends the average heart rate as it stands at this moment; the result is kept for the
        // result screen.
        HttpRequestManager.analyseMRT(this, mrtTime, heartPre, new OkHttpClientManager.RequestResultCallback<Vo2MRTWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                isCommited = false;
            }

            @Override
            public void onResponse(Vo2MRTWrapper response) {
                if (response.getErrCode() == 0) {
                    vo2MRTWrapper = response;
                    isCommited = true;
                } else {
                    isCommited = false;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the lock overlay is shown, Back is consumed and does nothing.
            if(screenRF.getVisibility()==View.VISIBLE){
                return true;
            }
            // Confirming closes the screen without calling finishThisSports, so nothing is
            // uploaded for this run.
            new AlertButtonDialog(this).builder().setTitle("提示")
            .setMsg("退出后数据将被清空,确定退出本次运动？").setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
