/*
 * Runs a workout on a beacon-marked track. It places one marker per track device over the track
 * image and scans for Bluetooth beacons. The strongest matching beacon goes to a main-thread
 * handler, which accepts only the next device in the current running direction and credits that
 * segment's distance, calories, pace and voice prompts. A one-second tick on the same handler
 * advances the clock and samples GPS every three seconds to fill in distance between beacons.
 * Fields such as totalDistance, tempDistance, totalTime and the step counters are shared by these
 * paths. Pausing, resuming, the screen lock and the final upload all go through the same tick and
 * scan state.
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

public class WisdomWayActivity3 extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Code elsewhere in this class sends and removes the literal 0 rather than this name, so
     * changing this value would break the tick.
     */
    private static final int MESSAGE_TIME = 0 ;
    private static final int MESSAGE_SCANNING = 4;
    private FrameLayout positionRL;
    private ImageView wayMapIV;
    private TextView timeTV;
    private TextView costCalorieTV;
    private TextView stepsTV;
    private TextView speedTV;
    private TextView heartRateTV;
    /**
     * Marker size in pixels. It is used to centre each marker horizontally on its point and to put
     * the marker's bottom edge on that point.
     */
    private int positionWidth=104;
    private int positionHeight=76;
    private FrameLayout screenRF;
    private ImageView screenOffIV;
    private WayWrapper.WaysEntity wayData;
    private TextView distanceScreenTV;
    private TextView distanceTV;

    /**
     * Distance in metres credited at accepted beacons. tempDistance holds the GPS metres gathered
     * since the last accepted beacon and is cleared each time one is accepted.
     */
    private double totalDistance = 0;
    private long totalTime = 0;
    private double totalCalorie=0;
    /**
     * totalSteps is the step count shown when the last beacon was accepted. tempSteps counts step
     * callbacks since then, and the display shows their sum.
     */
    private long totalSteps=0;
    private double tempDistance=0;
    private long tempSteps=0;
    private LinearLayout lableTwoLL;
    private SlideRightViewDragHelper screenOpen;
    /**
     * While false, the tick stops rescheduling itself and step callbacks are dropped, so time and
     * steps freeze during a pause.
     */
    private boolean isStart=true;
    private SlideRightViewDragHelper dragHelper;
    /**
     * Calories are weight × metres × this / 1000. For example, 60 kg over 200 m gives 60 × 200 ×
     * 0.4932 / 1000 = 5.9184, stored as 5.92.
     */
    private float calorieCoefficient= 0.4932f;
    private WayWrapper.DeviceEntity lastDeviceInfoEntity;
    /**
     * The running direction. True means the next accepted device must have index + 1, false means
     * index − 1. It flips at index 0 and at the last index.
     */
    private boolean isOrder = true;
    private ObjectAnimator anim1;
    private ObjectAnimator anim2;
    private TouchFinishView touchFinishView;
    /**
     * Keyed by each device's getDeviceId(). The handler looks devices up by a "major|minor" key,
     * so only ids in that form can ever match.
     */
    private Map<String, WayWrapper.DeviceEntity> deviceInfoEntities;
    private MinewBeaconManager mMinewBeaconManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The goal in kilometres, compared against totalDistance / 1000. Any value of 0 or below,
     * including the default −1, disables the goal prompt.
     */
    private int targetDistance=-1;
    private boolean targetPlay = false;
    private Vo2MRTWrapper vo2MRTWrapper;
    private TTSController ttsController;
    private ImageView heartIV;
    private AnimatorSet animatorSet;
    private TrackerManager trackerManager;
    /**
     * Keeps a running mean of heart rate. For example, readings of 80 then 90 give heartPre 80
     * after the first and (80 × 1 + 90) / 2 = 85 after the second.
     */
    private HeartRateValueListener valueListener = new HeartRateValueListener() {
        @Override
        public void onRTHeartRate(RTHeartRate rtHeartRate) {
            heartCount++;
            heartPre = (heartPre * (heartCount - 1) + rtHeartRate.getHeartRate()) / heartCount;
            heartRateTV.setText(String.valueOf(rtHeartRate.getHeartRate()));
        }
    };
    private long heartCount = 0;
    private double heartPre = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_running_new);
        ttsController = TTSController.getInstance(this);
        ttsController.init();
        // getExtras() must not be null, so the caller has to pass both "targetDistance" and
        // "wayData".
        targetDistance = getIntent().getExtras().getInt("targetDistance",-1);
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
        deviceInfoEntities=new HashMap<>();
        Glide.with(this).load(wayData.getWayImg()).into(wayMapIV);
        int screen_height = DisplayUtil.getScreenHeight(this);
        int screen_width = DisplayUtil.getScreenWidth(this);
        // Device positions are fractions of the full screen size. For example, on a 1080 × 1920
        // screen, posX 0.5 and posY 0.25 give margins of 540 − 52 = 488 and 480 − 76 = 404.
        for (WayWrapper.DeviceEntity deviceEntity : wayData.getDevices()) {
            ImageView imageView = new ImageView(this);
            // The view id is the device's getId(), which lets the handler find this marker later
            // with positionRL.findViewById to switch its icon.
            imageView.setId(deviceEntity.getId());
            imageView.setImageResource(R.mipmap.icon_way_position);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    positionWidth, positionHeight);
            layoutParams.gravity= Gravity.LEFT | Gravity.TOP;
            layoutParams.setMargins((int) (screen_width*deviceEntity.getPosX())-positionWidth/2, (int)(screen_height*deviceEntity.getPosY())-positionHeight,0,0);
            imageView.setLayoutParams(layoutParams);
            positionRL.addView(imageView);
            // A later device with the same deviceId replaces the earlier one in the map, although
            // both markers stay on screen.
            deviceInfoEntities.put(deviceEntity.getDeviceId(),deviceEntity);
        }

        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
        // This must run before any click handling, because it assigns mBluetoothAdapter, which the
        // continue button reads.
        startScanBeacons();
        // Starts the one-second MESSAGE_TIME chain. Each tick posts the next one only while
        // isStart is true.
        handler.sendEmptyMessage(0);
        lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);
        findViewById(R.id.music_running_continue).setOnClickListener(this);
        stepUtil = StepUtil.getIns(this);
        // Each callback counts as exactly one step, whatever value it passes in. Callbacks that
        // arrive while paused are lost.
        stepUtil._get_step(new StepUtil.StepListener() {
            @Override
            public void get_step(int step) {
                if (isStart) {
                    tempSteps++;
                    long stepN = totalSteps + tempSteps;
                    stepsTV.setText(String.valueOf(stepN));
                }
            }
        });

        trackerManager = TrackerManager.getInstance();
        // Heart rate is enabled only if the tracker is already connected when the screen opens. A
        // later connection is not picked up here.
        if (trackerManager.getConnectState() >= BleController.STATE_CHANNEL_OPEN) {
            trackerManager.setHearRateSwitch(1);
            trackerManager.setHeartRateValueListener(valueListener);
        }
        if (ttsController != null) {
            ttsController.playText("欢迎来到" + wayData.getWayName() + ",请在运动点标亮起后开始运动");
        }
        screenOpen = (SlideRightViewDragHelper) findViewById(R.id.music_running_screen_on);
        screenOpen.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                screenRFhide();
            }
        });
        dragHelper = (SlideRightViewDragHelper) findViewById(R.id.get_order_drag_helper);
        // Sliding this pauses the run. Clearing lastLocation makes the first GPS sample after
        // resuming a new baseline, so ground covered while paused is not counted.
        dragHelper.setOnReleasedListener(new SlideRightViewDragHelper.OnReleasedListener() {
            @Override
            public void onReleased() {
                isStart=false;
                if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn) {
                    mMinewBeaconManager.stopScan();
                }
                screenContinueshow();
                lastLocation=null;
                lastSampleJumped = false;
                dragHelper.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.fragment_music_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisSports();
            }
        });
        findViewById(R.id.music_running_music_bt).setOnClickListener(this);

        heartIV = (ImageView) findViewById(R.id.music_running_heartrate_iv);
        heartShowAnim();
    }


    private void screenContinueshow() {
        // Visibility is set in onAnimationStart so that the label fades in from alpha 0 instead of
        // appearing at full opacity.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(lableTwoLL, "alpha", 0.0f, 1.0f);
        alpha.setDuration(1000);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                lableTwoLL.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        alpha.start();
    }
    private void screenRFshow() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(screenRF, "alpha", 0.0f, 1.0f);
        alpha.setDuration(1000);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                screenRF.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the unlock slider once the lock overlay is fully shown, so it starts from
                // its initial position.
                screenOpen.setSlideInit();
            }
        });
        alpha.start();
    }

    private void heartShowAnim() {
        anim1 = ObjectAnimator.ofFloat(heartIV, "scaleX", 1.0f,0.6f,1.0f);
        anim1.setDuration(1000);
        anim2 = ObjectAnimator.ofFloat(heartIV,"scaleY",1.0f,0.6f,1.0f);
        anim2.setDuration(1000);
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The pulse loops by building a fresh AnimatorSet each time one ends. For this reason
        // onDestroy removes the listeners before cancelling, because cancel also delivers
        // onAnimationEnd, which would restart the loop.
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

    private void screenRFhide() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(screenRF, "alpha", 1.0f, 0.0f);
        alpha.setDuration(1000);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the overlay's layout space after it fades out.
                screenRF.setVisibility(View.INVISIBLE);
            }
        });
        alpha.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_running_continue:
                isStart=true;
                // mBluetoothAdapter comes from startScanBeacons. Scanning restarts only if
                // Bluetooth is on.
                if (mBluetoothAdapter.isEnabled() && mMinewBeaconManager != null) {
                    mMinewBeaconManager.startScan();
                }
                // Removing pending ticks first matters. A tick queued before the pause may still
                // be waiting, and if resume came within a second, two chains would run and time
                // would count double.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
                lableTwoLL.setVisibility(View.GONE);
                dragHelper.setVisibility(View.VISIBLE);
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
        isStart=false;
        // Drops both pending ticks and queued beacon messages, so none of them runs after the
        // views are gone.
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
        // Clears the current music id and broadcasts a pause, so music started from this screen
        // stops when it closes.
        GlobalVariable.CURR_MUSIC_ID = -1;
        LocalBroadcastManager.getInstance(WisdomWayActivity3.this).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PAUSE"));
        if(ttsController != null){
            ttsController.destroy();
            ttsController = null;
        }
        if (trackerManager != null) {
            trackerManager.setHearRateSwitch(0);
            trackerManager.setHeartRateValueListener(null);
        }

    }


    /**
     * mBluetoothAdapter is assigned even when the beacon manager is null. The listener is
     * registered whether or not Bluetooth is on, so ranging results arrive once scanning starts
     * later.
     */
    private void startScanBeacons() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mMinewBeaconManager != null) {
            if (mBluetoothAdapter.isEnabled())
                mMinewBeaconManager.startScan();
            mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
                @Override
                public void onAppearBeacons(List<MinewBeacon> list) {
                }
                @Override
                public void onDisappearBeacons(List<MinewBeacon> list) {
                }
                @Override
                public void onRangeBeacons(List<MinewBeacon> list) {
                    if (list != null && list.size() > 0) {
                        // After a strongest-first sort, the loop posts the first beacon that meets
                        // both the RSSI threshold and a name prefix. Weaker beacons in the same
                        // batch are ignored.
                        Collections.sort(list,beanconComp);
                        // 只上报信号最强且符合条件的一个信标
                        for (MinewBeacon beacon : list) {
                            String name = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Name).getStringValue();
                            int rssi = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
                            if (rssi >= wayData.getRssi() &&
                                    (name.toLowerCase().startsWith("norlevex_") ||
                                            name.toLowerCase().startsWith("minibeacon_"))
                                    ) {
                                Message message = Message.obtain();
                                message.what = MESSAGE_SCANNING;
                                message.obj = beacon;
                                // Hands the beacon to the handler, which was created on the
                                // activity's thread, so all beacon logic and view changes run
                                // there in order.
                                handler.sendMessage(message);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onUpdateState(BluetoothState state) {
                    switch (state) {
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SCANNING:
                    // The key must equal a device's getDeviceId(). Unknown beacons and repeats of
                    // the current beacon change nothing.
                    if(deviceInfoEntities!=null && deviceInfoEntities.size()>0){
                        MinewBeacon beacon = (MinewBeacon) msg.obj;
                        String major = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue();
                        String minor = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue();
                        int rssi = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
                        String key = major+"|"+minor;
                        if(deviceInfoEntities.containsKey(key)){
                            WayWrapper.DeviceEntity deviceEntity = deviceInfoEntities.get(key);
                            // First accepted beacon. Index 0 sets forward, the last index sets
                            // backward, and any other index keeps the current direction. No
                            // segment is credited, but GPS distance gathered so far becomes the
                            // base of totalDistance.
                            if(lastBeacon==null || lastBeacon.equals("")){
                                if(deviceEntity.getIndex()==0){
                                    isOrder =true;
                                }else if(deviceEntity.getIndex()==deviceInfoEntities.size()-1){
                                    isOrder=false;
                                }
                                lastDeviceInfoEntity=deviceEntity;
                                totalDistance=tempDistance;
                                tempDistance=0;
                                ImageView imageView = (ImageView) positionRL.findViewById(deviceEntity.getId());
                                imageView.setImageResource(R.mipmap.icon_way_position_now);
                                lastBeacon=key;
                            }else if(!lastBeacon.equals(key)){
                                WayWrapper.DeviceEntity lastDe = deviceInfoEntities.get(lastBeacon);
                                // Only a neighbour in the current direction is accepted. For
                                // example, running forward from index 2, only index 3 counts, and
                                // a beacon at index 4 or 1 is ignored until index 3 is seen.
                                if(isOrder){
                                    if(lastDe.getIndex()+1!=deviceEntity.getIndex()){
                                        return;
                                    }
                                }else{
                                    if(lastDe.getIndex()-1!=deviceEntity.getIndex()){
                                        return;
                                    }
                                }
                                // Reaching either end flips the direction for the next segment.
                                // With 5 devices, arriving at index 4 makes index 3 the only
                                // acceptable next beacon.
                                if(deviceEntity.getIndex()==0){
                                    isOrder=true;
                                }else if(deviceEntity.getIndex() == deviceInfoEntities.size()-1){
                                    isOrder=false;
                                }
                                updateDataForView(deviceEntity);
                                lastDeviceInfoEntity = deviceEntity;
                                ImageView lastiv = (ImageView) positionRL.findViewById(lastDe.getId());
                                lastiv.setImageResource(R.mipmap.icon_way_position);
                                ImageView imageView = (ImageView) positionRL.findViewById(deviceEntity.getId());
                                imageView.setImageResource(R.mipmap.icon_way_position_now);
                                lastBeacon=key;
                            }
                        }
                    }
                break;
                case MESSAGE_TIME:
                    // checkGPSDistance runs before the increment, so it sees totalTime as 0, 3000,
                    // 6000 and so on, and samples on every third tick.
                    if (isStart) {
                        checkGPSDistance();
                        handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
                        totalTime+=1000;
                        timeTV.setText(DisplayUtil.countDown2TimeMusicrun(totalTime));
                    }
                    break;
            }
        }
    };
    /**
     * The "major|minor" key of the last accepted beacon. It is null until the first beacon is
     * accepted, and is never reset by a pause.
     */
    private String lastBeacon;
    /**
     * Sorts by descending RSSI. For beacons at −60 and −80, compare returns −80 − (−60) = −20, so
     * the −60 beacon comes first.
     */
    private Comparator beanconComp = new Comparator<MinewBeacon>() {
        @Override
        public int compare(MinewBeacon l, MinewBeacon r) {
            int rssi_l = l.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            int rssi_r = r.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getIntValue();
            return rssi_r-rssi_l;
        }
    };
    private StepUtil stepUtil;

    private void updateDataForView(WayWrapper.DeviceEntity deviceEntity) {
        if(deviceEntity != null && lastDeviceInfoEntity != null){
            double caculateDistance;
            // The segment length comes from getPreDistance() of the higher-index device of the
            // pair, which is the new device when running forward and the previous one when running
            // backward.
            if (deviceEntity.getIndex()- lastDeviceInfoEntity.getIndex() > 0) {  //顺向
                caculateDistance = deviceEntity.getPreDistance();
            } else {
                caculateDistance = lastDeviceInfoEntity.getPreDistance();
            }
            // GPS distance wins when it is longer. For example, a 100 m segment with 112 m of GPS
            // distance credits 112 m.
            if (tempDistance > caculateDistance) {
                caculateDistance = tempDistance;
            }

            tempDistance = 0;
            // The shown step total becomes the new base, so it carries the steps counted during
            // this segment.
            totalSteps = Long.valueOf(stepsTV.getText().toString().trim());
            tempSteps = 0;    //每次请空步数

            totalDistance += caculateDistance;
            double calorie = GlobalVariable.userInfoEntity.getWeight() * caculateDistance
                    * calorieCoefficient / 1000;
            // Each segment's calories are rounded half-up to two places before being added. The
            // running total is rounded again for display.
            BigDecimal bigDecimal = new BigDecimal(calorie);
            BigDecimal bigDecimal1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            totalCalorie += bigDecimal1.doubleValue();
            String calorieStr = new BigDecimal(totalCalorie).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            costCalorieTV.setText(calorieStr);
            String distance = DisplayUtil.getDiceNumberString(totalDistance / 1000, 2);
            distanceTV.setText(distance);
            distanceScreenTV.setText(distance);
            // totalTime is in milliseconds and totalDistance in metres, so this is milliseconds
            // per kilometre. For example, 300 000 ms over 1000 m gives 300 000, or 5 minutes per
            // km.
            double ll = 1000 * totalTime/totalDistance;
            speedTV.setText(DisplayUtil.countKMSpeed(ll));
            if(ttsController !=null){
                // The spoken distance is the two-decimal kilometre text turned back into whole
                // metres. For example, "1.25" is read as 1250.
                ttsController.playText("您已经跑了"+ (int)(Double.valueOf(distance)*1000)+"米");
            }
            // targetPlay makes the goal prompt play at most once per screen. countBetweenBeacons
            // checks the same condition using the live GPS total.
            if(ttsController !=null && totalDistance/1000 >= targetDistance && targetDistance >0 && !targetPlay){
                targetPlay =true;
                ttsController.playText("您已经完成了设定的目标!");
            }
            // A trigger device uploads a lap summary built from the values now on screen. The
            // distance is the displayed kilometres × 1000, for example "1.25" becomes "1250.0".
            if (deviceEntity.getTrigger() == 1) {
                    Map<String, String> params = new HashMap<>();
                    params.put("stype", "2");   //类型为 智慧跑道 type
                    params.put("wayId", String.valueOf(wayData.getWayId()));
                    params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
                    params.put("consumeTime", String.valueOf(totalTime));
                    params.put("stepPace", "0");           //步频
                    params.put("stepNum", stepsTV.getText().toString().trim());         //步数
                    params.put("speed", "0");
                    if (heartPre > 0) {
                        params.put("heartRate", DisplayUtil.getDiceNumberString(heartPre, 0));
                    }

                    params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));

                    finishThisCircle(params);
                }
            // MRT analysis is requested once the beacon total reaches the way's MRT distance.
            // isCommited is set while a request is out and stays set after a successful response.
            if (totalDistance >= wayData.getMRTDistance() && !isCommited) {
                commitV2O();
            }

        }



    }

    private boolean isEnding = false;

    private void finishThisSports() {
        // One finish upload at a time: taps while it is out send nothing, and a failure lets
        // the run be ended again.
        if (isEnding) return;
        isEnding = true;
        // Every value is read from the displayed text, so the upload and the result screen show
        // exactly what the runner saw. This includes GPS distance already shown since the last
        // beacon.
        final Map<String, String> params = new HashMap<>();
        params.put("stype", "2");   //类型为 智慧跑道 type
        params.put("wayId", String.valueOf(wayData.getWayId()));
        params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
        params.put("consumeTime", String.valueOf(totalTime));
        params.put("stepPace", "0");           //步频
        params.put("stepNum", stepsTV.getText().toString().trim());         //步数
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
                    public void onResponse(BaseEntity baseEntity) {
                        if (baseEntity.getErrCode() == 0) {
                            Intent intent = new Intent(WisdomWayActivity3.this, WayResultActivity.class);
                            RunResultEntity runResultEntity = new RunResultEntity();
                            runResultEntity.setTimes(params.get("consumeTime"));
                            runResultEntity.setCalories(params.get("consumeCalorie"));
                            runResultEntity.setDistance(params.get("distance"));
                            runResultEntity.setSteps(params.get("stepNum"));
                            runResultEntity.setSpeed(speedTV.getText().toString().trim());
                            if (heartPre > 0) {
                                runResultEntity.setHeartRate(DisplayUtil.getDiceNumberString(heartPre, 0));
                            }
                            intent.putExtra("wayData", wayData);
                            intent.putExtra("runResultEntity", runResultEntity);
                            if (vo2MRTWrapper != null) {
                                intent.putExtra("vo2MRTWrapper", vo2MRTWrapper);
                            }
                            startActivity(intent);
                            // Result code 3 is returned to the caller as this screen closes, and
                            // the result screen opens in its place.
                            setResult(3);
                            finish();
                        } else {
                            isEnding = false;
                            Toast.makeText(WisdomWayActivity3.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        isEnding = false;
                        Toast.makeText(WisdomWayActivity3.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    // 上传失败时重试，直到成功为止
    private void finishThisCircle(final Map<String, String> params) {
        // A network error resends the same params 3 s later.
        HttpRequestManager.finishRunCallBack(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            // Only onError resends. A response carrying a nonzero error code is dropped without a
            // retry.
            @Override
            public void onResponse(BaseEntity baseEntity) {
            }

            @Override
            public void onError(Request request, Exception e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishThisCircle(params);
                    }
                }, 3000);
            }
        });
    }



    /**
     * Updates the display only. The shown distance, pace and calories include the GPS metres since
     * the last beacon, but totalDistance and totalCalorie are not changed.
     */
    private void countBetweenBeacons() {
        double distanceTemp = tempDistance + totalDistance;
        double totalK =  distanceTemp / 1000;
        String distance = DisplayUtil.getDiceNumberString(totalK, 2);
        distanceTV.setText(distance);
        distanceScreenTV.setText(distance);
        if(distanceTemp==0){
            // With no distance yet, a fixed zero pace is shown, since the pace formula divides by
            // distance.
            speedTV.setText("00'00''");
        }else {
            double speed = 1000 * totalTime / distanceTemp;
            speedTV.setText(DisplayUtil.countKMSpeed(speed));

        }
        // Calories for the current GPS stretch are added to the total without rounding and without
        // being stored. The beacon update later recomputes them from the credited segment.
        double calorie = GlobalVariable.userInfoEntity.getWeight() * tempDistance
                * calorieCoefficient / 1000;
        String calorieStr = DisplayUtil.getDiceNumberString(calorie + totalCalorie, 2);
        costCalorieTV.setText(calorieStr);
        if(ttsController !=null && totalK >= targetDistance && targetDistance >0 && !targetPlay){
            targetPlay=true;
            ttsController.playText("您已经完成了设定的目标!");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key does nothing while the lock overlay is showing. Otherwise a
            // confirmation dialog closes the screen without uploading the run.
            if(screenRF.getVisibility() == View.VISIBLE){
                return true;
            }
            AlertButtonDialog dialog = new AlertButtonDialog(this).builder().setTitle("提示").setMsg(
                    "退出后数据将被清空," +
                            "确定退出本次运动？").setNegativeButton("取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The last accepted GPS point. It is null at start and after each pause, and in those cases
     * the next sample only sets a new baseline.
     */
    private LatLng lastLocation;
    private boolean lastSampleJumped = false;

    public void checkGPSDistance() {
        // Samples GPS from the shared latitude and longitude globals once every 3000 ms of run
        // time.
        if (totalTime % (1000 * 3) == 0) {
            if (lastLocation == null) {
                lastLocation = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
            } else {
                LatLng currLocation = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
                double dis = DistanceUtil.getDistance(lastLocation, currLocation);
                // When a jump is dropped, lastLocation is not advanced, so the next sample is
                // compared against the same older point. A second jump in a row means the runner
                // has really moved, so lastLocation then moves to it.
                if (dis < 50) {    //忽略过大的定位跳变
                    totalTmepDistance += dis;
                    tempDistance+=dis;
                    lastLocation = currLocation;
                    countBetweenBeacons();
                } else if (lastSampleJumped) {
                    lastLocation = currLocation;
                }
                // The flag reflects only the latest sample. For example, with steps of 30, 70 and
                // then 40 m from the last kept point, the 30 m counts, the 70 m is dropped, and
                // the 40 m counts because it is under 50 m.
                lastSampleJumped = dis >= 50;
            }
        }
        // Runs on every tick, not only on sampling ticks, so a request that failed is retried
        // about a second later for as long as the GPS total stays at or above the MRT distance.
        if (totalTmepDistance >= wayData.getMRTDistance() && !isCommited) {
            commitV2O();
        }
    }

    /**
     * The accepted GPS metres for the whole run. Unlike tempDistance, it is never cleared by
     * beacons or pauses.
     */
    private double totalTmepDistance = 0;
    private boolean isCommited =false;
    private long mrtTime=0;

    /**
     * mrtTime keeps the run time at which MRT was first requested, and a retry sends that same
     * time. finishThisSports sends it as "mrt" when it is above 0. One request is out at a time:
     * a failed one clears isCommited so that a later check asks again.
     */
    private synchronized void commitV2O() {
        if (mrtTime == 0) mrtTime = totalTime;
        isCommited = true;
        HttpRequestManager.analyseMRT(this, mrtTime, heartPre, new OkHttpClientManager.RequestResultCallback<Vo2MRTWrapper>() {
            @Override
            public void onResponse(Vo2MRTWrapper response) {
                if (response.getErrCode() == 0) {
                    // The stored response is passed to the result screen by finishThisSports when
                    // the run ends.
                    vo2MRTWrapper = response;
                    isCommited = true;
                } else {
                    isCommited = false;
                }
            }
            @Override
            public void onError(Request request, Exception e) {
                isCommited = false;
            }
        });
    }
}
