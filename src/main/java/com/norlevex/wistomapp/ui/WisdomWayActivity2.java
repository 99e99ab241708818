/*
 * Runs a guided route workout: a one-second handler tick advances the clock and samples GPS every
 * third second, while BLE beacon ranging posts the strongest qualifying beacon to the same
 * handler, which lights its marker on the route map and banks the leg just finished. Distance is
 * kept in two parts: totalDistance, banked at beacon changes, and tempDistance, GPS metres since
 * the last beacon. countBetweenBeacons and updateDataForView both draw distance, pace and calories
 * from these parts. isStart gates the tick, step counting and scanning, so the pause slider and
 * the continue button stop and restart them together. Once enough distance is covered an MRT
 * analysis request is sent, beacons with trigger 1 upload a lap, and the finish control uploads
 * the whole run before opening the result screen.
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
 * 音乐跑步页面
 */

public class WisdomWayActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    private TextView timeTV;
    private TextView costCalorieTV;
    private TextView stepsTV;
    private TextView speedTV;
    private TextView heartRateTV;
    private TextView distanceTV;
    private TextView distanceScreenTV;
    private FrameLayout positionRL;
    private ImageView wayMapIV;
    private FrameLayout screenRF;
    private ImageView screenOffIV;
    private SlideRightViewDragHelper screenOpen;
    private SlideRightViewDragHelper dragHelper;
    private LinearLayout lableTwoLL;
    /**
     * Marker size in pixels. The height is taken off the top margin so a marker's bottom edge sits
     * on the device point, and half the width is taken off the left margin so it is centred
     * horizontally.
     */
    private int positionWidth = 104;
    private int positionHeight = 76;
    private TTSController ttsController;
    /**
     * Metres banked at beacon changes. tempDistance holds GPS metres since the last beacon, and
     * the distance shown is always their sum.
     */
    private double totalDistance = 0;
    private long totalTime = 0;
    /**
     * Calories banked at beacon changes, each leg rounded half-up to two decimals before it is
     * added.
     */
    private double totalCalorie = 0;
    /**
     * Steps banked at the last beacon change, read back from stepsTV. tempSteps counts steps since
     * then.
     */
    private long totalSteps = 0;
    private StepUtil stepUtil;
    private double tempDistance = 0;
    private long tempSteps = 0;
    /**
     * When false, the clock loop stops re-posting and steps are ignored. The pause slider and
     * onDestroy clear it, and the continue button sets it again.
     */
    private boolean isStart = true;
    /**
     * Calories are weight × metres × this / 1000. A weight of 60 over 500 m gives 60 × 500 ×
     * 0.4932 / 1000 = 14.796.
     */
    private float calorieCoefficient = 0.4932f;
    private WayWrapper.WaysEntity wayData;
    /**
     * Goal compared against total kilometres. It is -1 when the extra is absent, and any value of
     * 0 or less turns the goal announcement off.
     */
    private int targetDistance = -1;
    /**
     * Makes the goal announcement play once, whichever of the two distance paths reaches the goal
     * first.
     */
    private boolean targetPlay = false;
    private TouchFinishView touchFinishView;
    private TrackerManager trackerManager;
    private HeartRateValueListener valueListener = new HeartRateValueListener() {
        @Override
        public void onRTHeartRate(RTHeartRate rtHeartRate) {
            heartCount++;
            // Incremental mean, so no sample list is kept. An average of 80 over two samples and a
            // new reading of 90 give (80 × 2 + 90) / 3 ≈ 83.33. heartPre is the value the lap, MRT
            // and finish uploads send.
            heartPre = (heartPre * (heartCount - 1) + rtHeartRate.getHeartRate()) / heartCount;
            heartRateTV.setText(String.valueOf(rtHeartRate.getHeartRate()));
        }
    };
    private ImageView heartIV;
    private long heartCount = 0L;
    private double heartPre = 0D;

    private static final int MESSAGE_TIME = 0;
    private static final int MESSAGE_SCANNING = 4;
    /**
     * Created with the activity on the main thread, so messages run there. Beacon callbacks post
     * into it so views are only touched on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_TIME:
                    // Returning without re-posting is what stops the loop while paused. The
                    // continue button must send a fresh message to start it again.
                    if (!isStart) {
                        return;
                    }
                    // Runs before totalTime grows, so the first tick sees 0 and takes the first
                    // GPS fix at once.
                    checkGPSDistance();
                    handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
                    totalTime += 1000;
                    timeTV.setText(DisplayUtil.countDown2TimeMusicrun(totalTime));
                    break;

                case MESSAGE_SCANNING:
                    // Ignores beacons when the route has no devices.
                    if (deviceInfoEntities == null || deviceInfoEntities.size() <= 0) {
                        return;
                    }

                    MinewBeacon minewBeacon = (MinewBeacon) msg.obj;

                    String major = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue();
                    String minor = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue();
                    minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
                    // The lookup key is major|minor, so a device matches only if its getDeviceId
                    // is in that same form.
                    String key = major + "|" + minor;
                    if (deviceInfoEntities.containsKey(key)) {
                        WayWrapper.DeviceEntity deviceInfoEntity = deviceInfoEntities.get(key);
                        // First matched beacon: the GPS metres covered before it become the
                        // starting total, since totalDistance is still 0 at this point. Only the
                        // marker is lit, and no leg is counted.
                        if (lastBeacon == null || lastBeacon.equals("")) {
                            lastDeviceInfoEntity = deviceInfoEntity;
                            totalDistance = tempDistance;
                            tempDistance = 0;
                            ((ImageView) positionRL.findViewById(deviceInfoEntity.getId())).setImageResource(R.mipmap.icon_way_position_now);
                            lastBeacon = key;//初始化beacon
                            return;
                        }
                        // Seeing the same beacon again does nothing. A new one banks the leg from
                        // the previous beacon and then moves the lit marker. updateDataForView
                        // must run before lastDeviceInfoEntity is replaced, because it compares
                        // the two.
                        if (!lastBeacon.equals(key)) {//切换了beacon
                            updateDataForView(deviceInfoEntity);
                            lastDeviceInfoEntity = deviceInfoEntity;
                            WayWrapper.DeviceEntity oldBeacon = deviceInfoEntities.get(lastBeacon);
                            ((ImageView) positionRL.findViewById(oldBeacon.getId())).setImageResource(R.mipmap.icon_way_position);
                            ((ImageView) positionRL.findViewById(deviceInfoEntity.getId())).setImageResource(R.mipmap.icon_way_position_now);
                            lastBeacon = key;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Orders beacons by descending RSSI. Comparing -60 with -80 gives 20, negated to -20, so the
     * -60 beacon comes first.
     */
    private Comparator beanconComp = new Comparator<MinewBeacon>() {
        @Override
        public int compare(MinewBeacon o1, MinewBeacon o2) {
            int sortValue = 0;
            int rssi1 = o1.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            int rssi2 = o2.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            sortValue = rssi1 - rssi2;
            return -sortValue;
        }
    };
    private MinewBeaconManager mMinewBeaconManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String lastBeacon;
    private Map<String, WayWrapper.DeviceEntity> deviceInfoEntities;
    private WayWrapper.DeviceEntity lastDeviceInfoEntity;
    private ObjectAnimator anim1;
    private ObjectAnimator anim2;
    private AnimatorSet animatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_running_new);

        ttsController = TTSController.getInstance(this);
        ttsController.init();

        Bundle bundle = getIntent().getExtras();
        targetDistance = bundle.getInt("targetDistance", -1);
        wayData = (WayWrapper.WaysEntity) bundle.getSerializable("wayData");

        positionRL = (FrameLayout) this.findViewById(R.id.music_running_position_al);
        wayMapIV = (ImageView) this.findViewById(R.id.music_running_content);

        timeTV = (TextView) this.findViewById(R.id.music_running_time);
        costCalorieTV = (TextView) this.findViewById(R.id.music_running_kaluli);
        stepsTV = (TextView) this.findViewById(R.id.music_running_steps);
        speedTV = (TextView) this.findViewById(R.id.music_running_speed);
        heartRateTV = (TextView) this.findViewById(R.id.music_running_heartrate);
        distanceScreenTV = (TextView) this.findViewById(R.id.music_running_distance_screen);
        distanceTV = (TextView) this.findViewById(R.id.music_running_distance);
        screenRF = (FrameLayout) this.findViewById(R.id.music_running_screen);
        screenOffIV = (ImageView) this.findViewById(R.id.music_running_screen_off);
        screenOffIV.setOnClickListener(this);

        deviceInfoEntities = new HashMap<>();

        Glide.with(this).load(wayData.getWayImg()).into(wayMapIV);
        int bgHeight = DisplayUtil.getScreenHeight(this);
        int bgWeight = DisplayUtil.getScreenWidth(this);
        // Each marker's view id is the device id, which the handler uses to find the marker and
        // swap its icon.
        for (WayWrapper.DeviceEntity deviceInfoEntity : wayData.getDevices()) {
            ImageView view = new ImageView(this);
            view.setId(deviceInfoEntity.getId());
            view.setImageResource(R.mipmap.icon_way_position);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(positionWidth, positionHeight);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Positions are fractions of the screen size. A height of 1920 with posY 0.5 gives 960
            // − 76 = 884 from the top, and a width of 1080 with posX 0.25 gives 270 − 52 = 218
            // from the left.
            int toTopDistance = (int) (bgHeight * deviceInfoEntity.getPosY()) - positionHeight;
            int toLeftDistance = (int) (bgWeight * deviceInfoEntity.getPosX()) - positionWidth / 2;
            layoutParams.setMargins(toLeftDistance, toTopDistance, 0, 0);
            view.setLayoutParams(layoutParams);
            positionRL.addView(view);
            deviceInfoEntities.put(deviceInfoEntity.getDeviceId(), deviceInfoEntity);
        }

        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
        startScanBeacons();
        // Starts the one-second clock loop. The loop keeps itself going from inside the handler.
        handler.sendEmptyMessage(MESSAGE_TIME);

        lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);
        findViewById(R.id.music_running_continue).setOnClickListener(this);

        //计算步数
        stepUtil = StepUtil.getIns(this);
        stepUtil._get_step(new StepUtil.StepListener() {
            @Override
            public void get_step(int step) {
                if (!isStart) {
                    return;
                }

                // The callback's step argument is not used. Each call counts as one step, and the
                // display shows the banked steps plus these.
                tempSteps++;

                long stepNum = totalSteps + tempSteps;//累计步数
                stepsTV.setText(String.valueOf(stepNum));
            }
        });

        trackerManager = TrackerManager.getInstance();
        // Heart rate is switched on only if the connection is at least channel-open when this
        // screen opens. Otherwise heartPre stays 0, and no heart rate is uploaded or shown on the
        // result screen.
        if (trackerManager.getConnectState() >= BleController.STATE_CHANNEL_OPEN) {
            trackerManager.setHearRateSwitch(1);
            trackerManager.setHeartRateValueListener(valueListener);
        }

        if (ttsController != null) {
            // Spoken once on entry, before any beacon has been matched.
            ttsController.playText("欢迎来到" + wayData.getWayName() + ",请在运动点标亮起后开始运动");
        }

        screenOpen = (SlideRightViewDragHelper) findViewById(R.id.music_running_screen_on);
        screenOpen.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                // Sliding the cover's handle fades the cover away.
                screenRFhide();
            }
        });

        dragHelper = (SlideRightViewDragHelper) findViewById(R.id.get_order_drag_helper);
        dragHelper.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                // Pausing stops the clock, steps and scanning and shows the continue panel.
                isStart = false;
                if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn) {//如果当前是打开蓝牙的状态
                    mMinewBeaconManager.stopScan();
                }

                screenContinueshow();
                // Clearing the reference point makes the first GPS fix after resuming a fresh
                // start, so ground covered while paused is not counted.
                lastLocation = null;
                lastSampleJumped = false;
                dragHelper.setVisibility(View.GONE);
            }
        });

        this.findViewById(R.id.fragment_music_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this view ends the run by uploading it.
                finishThisSports();
            }
        });

        this.findViewById(R.id.music_running_music_bt).setOnClickListener(this);
        heartIV = (ImageView) this.findViewById(R.id.music_running_heartrate_iv);
        // Starts the heart pulse, which keeps looping until onDestroy.
        heartShowAnim();
    }

    /**
     * Fades the continue panel in over one second and makes it visible as soon as the fade starts.
     */
    private void screenContinueshow() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lableTwoLL, "alpha", 0, 1);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                lableTwoLL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Shrinks the heart icon to 60% and back in one second. Each end builds and starts a new set,
     * so the pulse loops until onDestroy removes the listener.
     */
    private void heartShowAnim() {
        anim1 = ObjectAnimator.ofFloat(heartIV, "scaleX", 1.0f, 0.6f, 1.0f).setDuration(1000);
        anim2 = ObjectAnimator.ofFloat(heartIV, "scaleY", 1.0f, 0.6f, 1.0f).setDuration(1000);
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
     * Fades in the cover that blocks the page. Resetting the slider when the fade ends lets it be
     * dragged again.
     */
    private void screenRFshow() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(screenRF, "alpha", 0, 1);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                screenRF.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                screenOpen.setSlideInit();
            }
        });
        objectAnimator.start();
    }

    /**
     * Fades the cover out and only then makes it invisible, so the back key stays blocked until
     * the fade is over.
     */
    private void screenRFhide() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(screenRF, "alpha", 1, 0);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                screenRF.setVisibility(View.INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_running_continue:
                isStart = true;
                // mBluetoothAdapter was set by the startScanBeacons call in onCreate.
                if (mBluetoothAdapter.isEnabled() && null != mMinewBeaconManager) {
                    startScanBeacons();
                }
                // Removing any queued tick before sending a new one keeps a single clock loop.
                handler.removeMessages(MESSAGE_TIME);
                handler.sendEmptyMessage(MESSAGE_TIME);
                lableTwoLL.setVisibility(View.GONE);
                dragHelper.setVisibility(View.VISIBLE);
                // Puts the pause slider back at its start so it can be dragged again.
                dragHelper.setSlideInit();
                break;

            case R.id.music_running_screen_off:
                screenRFshow();
                break;

            case R.id.music_running_music_bt:
                startActivity(new Intent(this, MusicActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared first so a tick already being handled returns without re-posting.
        isStart = false;
        handler.removeCallbacksAndMessages(null);
        if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn) {
            mMinewBeaconManager.stopScan();
        }
        if (mMinewBeaconManager != null) {
            mMinewBeaconManager.setDeviceManagerDelegateListener(null);
        }
        // Listeners are removed before cancel because cancelling ends the set, and the end
        // listener would otherwise start a new pulse.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        // Stops music playback elsewhere in the app by resetting the current track id and sending
        // the pause broadcast.
        GlobalVariable.CURR_MUSIC_ID = -1;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PAUSE"));

        if (ttsController != null) {
            ttsController.destroy();
            ttsController = null;
        }

        if(trackerManager != null) {
            trackerManager.setHearRateSwitch(0);
            trackerManager.setHeartRateValueListener(null);
        }
    }

    //开始启动beacon扫描
    private void startScanBeacons() {
        // The adapter is fetched here and kept for the continue button. Scanning and the listener
        // start only when Bluetooth is on.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mMinewBeaconManager && mBluetoothAdapter.isEnabled()) {
            mMinewBeaconManager.startScan();
            mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {

                @Override
                public void onAppearBeacons(List<MinewBeacon> minewBeacons) {

                }

                @Override
                public void onDisappearBeacons(List<MinewBeacon> minewBeacons) {

                }

                @Override
                public void onRangeBeacons(List<MinewBeacon> minewBeacons) {
                    // Empty or null range results are ignored. A single beacon needs no sorting.
                    if (minewBeacons != null && minewBeacons.size() > 0) {
                        if (minewBeacons.size() > 1) {
                            //sort按照beacon的信号强度的排序
                            Collections.sort(minewBeacons, beanconComp);
                        }

                        // 只上报信号最强的符合条件的beacon
                        for (MinewBeacon minewBeacon : minewBeacons) {
                            String deviceName = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();

                            int rssi = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();

                            // Only the strongest beacon at or above the route's RSSI threshold
                            // with a norlevex_ or minibeacon_ name is posted. Weaker ones are skipped
                            // by the break.
                            if (rssi >= wayData.getRssi() && (deviceName.toLowerCase().startsWith("norlevex_") || deviceName.toLowerCase().startsWith("minibeacon_"))) {
                                // Message.obtain takes a message from the pool, and the beacon is
                                // handed to the main-thread handler for matching.
                                Message message = Message.obtain();
                                message.what = MESSAGE_SCANNING;
                                message.obj = minewBeacon;
                                handler.sendMessage(message);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onUpdateState(BluetoothState bluetoothState) {
                    switch (bluetoothState) {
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

    /**
     * Redraws distance, pace and calories between beacons from the banked totals plus the GPS
     * metres of the open leg, without banking anything.
     */
    private void countBetweenBeacons() {
        double totalKM = totalDistance + tempDistance;
        totalKM = totalKM / 1000;
        String kmStr = DisplayUtil.getDiceNumberString(totalKM, 2);
        distanceTV.setText(kmStr);
        distanceScreenTV.setText(kmStr);

        // With no distance yet, pace is shown as zero instead of being divided by zero.
        if (totalDistance + tempDistance == 0) {
            speedTV.setText("00'00''");
        } else {
            // totalTime is in ms and distance in m, so this is ms per kilometre. 600000 ms over
            // 2000 m gives 300000, which is five minutes per km.
            double speed = 1000 * totalTime / (totalDistance + tempDistance);
            speedTV.setText(DisplayUtil.countKMSpeed(speed));
        }

        // Only the open leg is estimated here, and it is added to the banked total for display.
        double tempcalorie = GlobalVariable.userInfoEntity.getWeight() * tempDistance * calorieCoefficient / 1000;
        costCalorieTV.setText(DisplayUtil.getDiceNumberString(tempcalorie + totalCalorie, 2));
        // totalKM includes the open GPS leg, so the goal can be met between beacons.
        if (ttsController != null && totalKM >= targetDistance && targetDistance > 0 && !targetPlay) {
            targetPlay = true;
            ttsController.playText("您已经完成了设定的目标!");
        }
    }

    /**
     * 计算指定beacon
     */
    private void updateDataForView(WayWrapper.DeviceEntity deviceInfoEntity) {
        // Banks the leg between lastDeviceInfoEntity and the new beacon. Both must be set, and the
        // first beacon only sets lastDeviceInfoEntity.
        if (deviceInfoEntity == null || lastDeviceInfoEntity == null) {
            return;
        }

        double tempKilo;
        // Moving to a higher index uses the new beacon's preDistance, and any other move uses the
        // old beacon's. Going from 2 to 3 and going from 3 to 2 both use beacon 3's value.
        if (deviceInfoEntity.getIndex() - lastDeviceInfoEntity.getIndex() > 0) {
            tempKilo = deviceInfoEntity.getPreDistance();
        } else {
            tempKilo = lastDeviceInfoEntity.getPreDistance();
        }

        // Banks the displayed step count. This works because stepsTV always shows totalSteps +
        // tempSteps.
        totalSteps = Long.valueOf(stepsTV.getText().toString().trim());
        tempSteps = 0;
        // GPS wins when it measured more than the stored leg length: a preDistance of 200 with 230
        // GPS metres banks 230.
        if (tempDistance > tempKilo) {
            tempKilo = tempDistance;
        }
        totalDistance += tempKilo;
        double tempCalorie = GlobalVariable.userInfoEntity.getWeight() * tempKilo * calorieCoefficient / 1000;
        BigDecimal b = new BigDecimal(tempCalorie);
        // Each leg is rounded half-up to two decimals before it is banked, so the running total is
        // a sum of rounded legs.
        tempCalorie = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        totalCalorie += tempCalorie;
        costCalorieTV.setText(new BigDecimal(totalCalorie).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        double totalKM = totalDistance / 1000;
        String kmStr = DisplayUtil.getDiceNumberString(totalKM, 2);
        distanceTV.setText(kmStr);
        distanceScreenTV.setText(kmStr);

        double speed = 1000 * totalTime / totalDistance;
        speedTV.setText(DisplayUtil.countKMSpeed(speed));
        // The open GPS leg is cleared only after it has been compared into tempKilo.
        tempDistance = 0;

        if (ttsController != null) {
            // Spoken metres come from the displayed kilometre string, so they have the same
            // precision as the screen.
            int xm = (int) (Double.valueOf(kmStr) * 1000);
            ttsController.playText("您已经跑了" + xm + "米");
        }

        if (ttsController != null && totalDistance / 1000 >= targetDistance && targetDistance > 0 && !targetPlay) {
            targetPlay = true;
            ttsController.playText("您已经完成了设定的目标!");
        }

        // A trigger of 1 uploads the run so far as a lap. Values are read back from the views so
        // they match the screen, and no mrt is sent with a lap.
        if (deviceInfoEntity.getTrigger() == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("stype", "2");
            params.put("wayId", String.valueOf(wayData.getWayId()));
            params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
            params.put("consumeTime", String.valueOf(totalTime));
            params.put("stepPace", "0");
            params.put("stepNum", stepsTV.getText().toString().trim());
            params.put("speed", "0");
            if (heartPre > 0) {
                params.put("heartRate", DisplayUtil.getDiceNumberString(heartPre, 0));
            }
            params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));
            finishThisCircle(params);
        }

        // Both the beacon total here and the GPS-only total in checkGPSDistance can start the MRT
        // request. isCommited is set while a request is out and stays set after a successful reply.
        if (totalDistance >= wayData.getMRTDistance() && !isCommited) {
            commitV2O();
        }
    }

    /**
     * Set while the finish upload is out. It is cleared on failure, and left set on success
     * because the screen closes.
     */
    private boolean isEnding = false;

    private void finishThisSports() {
        // One finish upload at a time: taps while it is out send nothing, and a failure lets
        // the run be ended again.
        if (isEnding) return;
        isEnding = true;
        final Map<String, String> params = new HashMap<>();
        params.put("stype", "2");
        params.put("wayId", String.valueOf(wayData.getWayId()));
        // Distance is the displayed kilometres × 1000 and calories are the displayed value, so the
        // upload matches what the user sees.
        params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
        params.put("consumeTime", String.valueOf(totalTime));
        params.put("stepPace", "0");
        params.put("stepNum", stepsTV.getText().toString().trim());
        params.put("speed", "0");
        if (heartPre > 0) {
            params.put("heartRate", DisplayUtil.getDiceNumberString(heartPre, 0));
        }
        if (mrtTime > 0) {
            params.put("mrt", String.valueOf(mrtTime));
        }
        params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));
        HttpRequestManager.finishRun(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                isEnding = false;
                Toast.makeText(WisdomWayActivity2.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity response) {
                // Only a zero errCode opens the result screen. On a network error a short message
                // is shown and the user stays on this page.
                if (response.getErrCode() == 0) {
                    Intent intent = new Intent(WisdomWayActivity2.this, WayResultActivity.class);
                    RunResultEntity runResultEntity = new RunResultEntity();
                    runResultEntity.setTimes(params.get("consumeTime"));
                    runResultEntity.setCalories(params.get("consumeCalorie"));
                    runResultEntity.setDistance(params.get("distance"));
                    runResultEntity.setSteps(params.get("stepNum"));
                    // Pace is passed as the displayed text, not as the "0" speed that was
                    // uploaded.
                    runResultEntity.setSpeed(speedTV.getText().toString().trim());
                    if (heartPre > 0) {
                        runResultEntity.setHeartRate(DisplayUtil.getDiceNumberString(heartPre, 0));
                    }
                    intent.putExtra("wayData", wayData);
                    intent.putExtra("runResultEntity", runResultEntity);
                    if (null != vo2MRTWrapper) {
                        intent.putExtra("vo2MRTWrapper", vo2MRTWrapper);
                    }
                    startActivity(intent);

                    // Result code 3 is set before the screen closes, after the result screen has
                    // been opened.
                    WisdomWayActivity2.this.setResult(3);
                    WisdomWayActivity2.this.finish();
                } else {
                    isEnding = false;
                    Toast.makeText(WisdomWayActivity2.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * GPS-only metres, never reset by beacons or pauses. checkGPSDistance compares this total with
     * the MRT threshold.
     */
    private double totalTmepDistance = 0;
    private void finishThisCircle(final Map<String, String> params) {
        HttpRequestManager.finishRunCallBack(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // Every failed upload is sent again 3 s later with the same params, with no retry
                // limit.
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

    private LatLng lastLocation;
    private boolean lastSampleJumped = false;
    public void checkGPSDistance() {
        // totalTime is a multiple of 1000 ms, and 1000 leaves 1 mod 3, so this holds at 0, 3000,
        // 6000 ms and so on, which is every third tick.
        if (totalTime % (3) == 0) {//每3秒中干一次gps定位
            if (lastLocation == null) {
                // After start or resume, the first fix only sets the reference point.
                lastLocation = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
            } else {
                LatLng nowLocation = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
                double distance = DistanceUtil.getDistance(lastLocation, nowLocation);
                // A jump of 50 m or more in one sample is dropped, and lastLocation is not moved.
                // The next sample is still measured from the last accepted point. A second jump in
                // a row means the runner has really moved, so lastLocation then moves to it.
                if (distance < 50) {
                    totalTmepDistance += distance;
                    tempDistance += distance;
                    lastLocation = nowLocation;
                    // Each accepted sample redraws the live totals at once.
                    countBetweenBeacons();
                } else if (lastSampleJumped) {
                    lastLocation = nowLocation;
                }
                lastSampleJumped = distance >= 50;
            }
        }

        // Checked on every tick, not only on sample ticks. isCommited keeps this to one request at
        // a time.
        if (totalTmepDistance >= wayData.getMRTDistance() && !isCommited) {
            commitV2O();
        }
    }

    /**
     * Reply from the MRT request, passed to the result screen if it arrived.
     */
    private Vo2MRTWrapper vo2MRTWrapper;
    private boolean isCommited = false;//是否提交数据到服务器
    private long mrtTime = 0L;
    private synchronized void commitV2O() {
        // The time is recorded when the first request is sent, and a retry sends that same time.
        // finishThisSports includes it as "mrt" once it is non-zero, even if the reply never
        // arrived.
        if (mrtTime == 0) mrtTime = totalTime;
        // Set before the reply so the next tick does not send again. A failure clears it, which
        // lets a later tick retry.
        isCommited = true;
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
            // While the screen cover is up, the back key is swallowed.
            if (screenRF.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                // Confirming closes the screen without uploading, so the run's data is dropped.
                // Either way the key is consumed.
                new AlertButtonDialog(this)
                        .builder()
                        .setTitle("提示")
                        .setMsg("退出后数据将被清空,确定退出本次运动？")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
