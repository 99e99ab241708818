/*
 * Runs a live workout along a route marked by beacons: it draws the route image with one marker
 * per route point, scans for beacons and moves the highlighted marker as the runner reaches new
 * points, and keeps totals of time, steps, distance, calories and heart rate. When a new point is
 * recognised, distance grows by a whole segment taken from the route data; between points it is
 * estimated from steps at 1.4 m each, and a separate GPS total is sampled on the one-second timer.
 * The timer and the beacon callback both feed one Handler, and the isStart flag gates the timer,
 * the step counter and rescheduling. Passing 1600 m on either total triggers the MRT upload, a
 * trigger point sends a lap upload, and ending the run uploads the totals before opening the
 * result screen.
 */
package com.norlevex.wistomapp.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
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
import com.norlevex.wistomapp.entity.WayWrapper.DeviceEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.StepUtil;
import com.norlevex.wistomapp.utils.TTSController;
import com.norlevex.wistomapp.widget.AlertButtonDialog;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import static com.minew.beacon.BeaconValueIndex.MinewBeaconValueIndex_Major;
import static com.minew.beacon.BeaconValueIndex.MinewBeaconValueIndex_Minor;
import static com.minew.beacon.BeaconValueIndex.MinewBeaconValueIndex_Name;
import static com.minew.beacon.BeaconValueIndex.MinewBeaconValueIndex_RSSI;
import static com.minew.beacon.BluetoothState.BluetoothStatePowerOn;

/**
 * Implements OnClickListener itself, so every button registered in onCreate is dispatched through
 * the single switch in onClick by view id.
 */
public class MusicRunningActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView timeTV, costCalorieTV, stepsTV, heartRateTV, distanceTV;
    private FrameLayout positionRL;
    private ImageView musicPlayIV, runningStopIV, screenOnIV, screenOffIV;
    private RelativeLayout lableOneRL;
    private LinearLayout lableTwoLL;
    private ImageView wayMapIV;
    /**
     * Marker size in pixels, handed straight to FrameLayout.LayoutParams; the placement math in
     * onCreate also uses it to anchor each marker by its bottom centre.
     */
    private int positionWidth = 104;
    private int positionHeight = 76;
    /**
     * Read from the "wayData" intent extra in onCreate; supplies the map image, the route points,
     * the way id sent with uploads and the spoken welcome name.
     */
    private WayWrapper.WaysEntity wayData;
    /**
     * beacon管理类对象，通过该实例设置参数，开启和关闭扫描
     */
    private MinewBeaconManager mMinewBeaconManager;
    private BluetoothAdapter mBluetoothAdapter; //蓝牙适配器，系统蓝牙的总入口
    /**
     * 计步工具
     */
    private StepUtil stepUtil;
    /**
     * 总行程
     */
    private double totalDistance = 0;
    /**
     * 总用时
     */
    private long totalTime = 0L;
    /**
     * 总消耗
     */
    private double totalCalorie = 0;
    /**
     * 总步数
     */
    private long totalSteps = 0L;
    /**
     * 临时里程
     */
    private double tempDistance = 0;
    /**
     * 临时步数
     */
    private long tempSteps = 0l;
    /**
     * 开始/暂停
     */
    private boolean isStart = true;
    /**
     * 卡路里系数
     */
    private float calorieCoefficient = 0.4932F;
    /**
     * 语音
     */
    private TTSController ttsController;
    /**
     * Only listens for heart rate when the tracker was already connected as the activity was
     * created; onDestroy switches the stream off again.
     */
    private TrackerManager trackerManager;
    private HeartRateValueListener valueListener = new HeartRateValueListener() {
        @Override
        public void onRTHeartRate(RTHeartRate rtHeartRate) {
            heartCount++;
            // Running mean with no stored samples: with heartPre 70 after one reading and a new
            // reading of 80, heartCount becomes 2 and heartPre becomes (70*1+80)/2 = 75.
            heartPre = (heartPre * (heartCount - 1) + rtHeartRate.getHeartRate()) / heartCount;
            heartRateTV.setText(String.valueOf(rtHeartRate.getHeartRate()));
        }
    };
    /**
     * Count and mean used by the listener above; heartPre stays 0 until the first reading, and
     * every upload leaves heartRate out while it is 0.
     */
    private long heartCount = 0l;
    private double heartPre = 0;

    /**
     * 是否是顺时针
     */
    private boolean isRunClockwise = true;

    /**
     * The two message codes the handler switches on: one-second timer ticks, and the strongest
     * matching beacon from a range callback.
     */
    private static final int MESSAGE_TIME = 0;
    private static final int MESSAGE_SCANNING = 4;
    /**
     * 上一次扫描到的beaconDeviceId
     */
    private String lastBeacon;
    /**
     * 上一个路径点
     */
    private WayWrapper.DeviceEntity lastDeviceInfoEntity;


    /**
     * Created while the activity is constructed, so it runs on that thread's looper; the timer and
     * the beacon callback both end up here, which keeps all view updates in one place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_TIME:
                    if (isStart) {
                        // The GPS check sees totalTime before this tick is added, so the first
                        // tick runs it at 0 and only records a starting location.
                        checkGPSDistance();
                        // Each tick schedules the next only while isStart holds, so a pause ends
                        // the chain at the next tick; resuming restarts it.
                        handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
                        totalTime += 1000l;
                        timeTV.setText(DisplayUtil.countDown2Time(totalTime));
                    }
                    break;

                case MESSAGE_SCANNING:
                    // Ignores beacons until the route points have been loaded into the map.
                    if (null == deviceInfoEntities || deviceInfoEntities.size() <= 0) return;
                    MinewBeacon beacon = (MinewBeacon) msg.obj;
                    String major = beacon.getBeaconValue(MinewBeaconValueIndex_Major).getStringValue();
                    String minor = beacon.getBeaconValue(MinewBeaconValueIndex_Minor).getStringValue();
                    int rssi = beacon.getBeaconValue(MinewBeaconValueIndex_RSSI).getIntValue();
                    // Key form "major|minor"; it must match a route point's deviceId, which is the
                    // key onCreate stores the points under.
                    String curBeaconID = major + "|" + minor;
                    if (deviceInfoEntities.containsKey(curBeaconID)) {
                        DeviceEntity curDeviceInfoEntity = deviceInfoEntities.get(curBeaconID);
                        // The first recognised point only marks the start: no distance is added.
                        // The field tempDistance is only ever assigned 0, so this starts totalDistance at 0.
                        if (null == lastBeacon || lastBeacon.equals("")) {//第一次扫描到路径点
                            lastDeviceInfoEntity = curDeviceInfoEntity;
                            totalDistance = tempDistance;
                            ((ImageView) positionRL.findViewById(curDeviceInfoEntity.getId()))
                                    .setImageResource(R.mipmap.icon_way_position_now);
                            lastBeacon = curBeaconID;
                        } else {
                            // Repeated sightings of the point already reached are ignored, so
                            // distance is credited only on a change of point.
                            if (!lastBeacon.equals(curBeaconID)) {
                                updateDataForView(curDeviceInfoEntity);
                                lastDeviceInfoEntity = curDeviceInfoEntity;
                                // The previous point's marker is looked up by the old key so it
                                // can be switched back to the plain icon before the new one is
                                // lit.
                                DeviceEntity lastbeaconEntity = deviceInfoEntities.get(lastBeacon);
                                ((ImageView) positionRL.findViewById(lastbeaconEntity.getId()))
                                        .setImageResource(R.mipmap.icon_way_position);
                                ((ImageView) positionRL.findViewById(curDeviceInfoEntity.getId()))
                                        .setImageResource(R.mipmap.icon_way_position_now);
                                lastBeacon = curBeaconID;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Route points keyed by deviceId; a repeated deviceId in the route data would overwrite the
     * earlier entry, though both markers are still drawn.
     */
    private Map<String, DeviceEntity> deviceInfoEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_running);
        ttsController = TTSController.getInstance(this);
        ttsController.init();
        // Throws if the extras or "wayData" are missing, since every later step reads wayData.
        wayData = (WayWrapper.WaysEntity) getIntent().getExtras().getSerializable("wayData");
        positionRL = (FrameLayout) findViewById(R.id.music_running_position_al);
        wayMapIV = (ImageView) findViewById(R.id.music_running_content);
        timeTV = (TextView) findViewById(R.id.music_running_time);
        costCalorieTV = (TextView) findViewById(R.id.music_running_kaluli);
        stepsTV = (TextView) findViewById(R.id.music_running_steps);
        heartRateTV = (TextView) findViewById(R.id.music_running_heartrate);
        distanceTV = (TextView) findViewById(R.id.music_running_distance);

        screenOffIV = (ImageView) findViewById(R.id.music_running_screen_off);
        screenOnIV = (ImageView) findViewById(R.id.music_running_screen_on);
        runningStopIV = (ImageView) findViewById(R.id.music_running_stop);
        runningStopIV.setOnClickListener(this);
        screenOnIV.setOnClickListener(this);
        screenOffIV.setOnClickListener(this);
        //设置路径点
        deviceInfoEntities = new HashMap<>();
        Glide.with(this).load(wayData.getWayImg()).into(wayMapIV);
        int height = DisplayUtil.getScreenHeight(this);
        int width = DisplayUtil.getScreenWidth(this);
        for (DeviceEntity deviceEntity : wayData.getDevices()) {
            ImageView imageView = new ImageView(this);
            // The marker's view id is the route point's id, which is how the handler later finds
            // the marker to change its icon.
            imageView.setId(deviceEntity.getId());
            imageView.setImageResource(R.mipmap.icon_way_position);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(positionWidth, positionHeight);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // Fractional positions scaled to the screen: with width 1080 and posX 0.5 the left
            // margin is 540 - 52 = 488; with height 1920 and posY 0.25 the top is 480 - 76 = 404,
            // so the marker's bottom centre sits on the point.
            params.setMargins((int) (width * (deviceEntity.getPosX())) - positionWidth / 2, (int) (height * deviceEntity.getPosY()) - positionHeight, 0, 0);
            imageView.setLayoutParams(params);
            positionRL.addView(imageView);
            deviceInfoEntities.put(deviceEntity.getDeviceId(), deviceEntity);
        }

        mMinewBeaconManager = MinewBeaconManager.getInstance(this);
        // Starts scanning and registers the beacon callback before the timer chain starts on the
        // next line.
        startScanBeacons();
        handler.sendEmptyMessage(MESSAGE_TIME);
        lableOneRL = (RelativeLayout) findViewById(R.id.music_running_lable1);
        lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);
        musicPlayIV = (ImageView) findViewById(R.id.music_running_music_bt);
        musicPlayIV.setOnClickListener(this);
        findViewById(R.id.music_running_continue).setOnClickListener(this);
        findViewById(R.id.music_running_end).setOnClickListener(this);
        stepUtil = StepUtil.getIns(this);
        // Each callback counts one step whatever value is passed in, and only while the run is not
        // paused.
        stepUtil._get_step(new StepUtil.StepListener() {
            @Override
            public void get_step(int sub) {
                if (isStart) {
                    tempSteps += 1l;
                    long steps = totalSteps + tempSteps;
                    stepsTV.setText(String.valueOf(steps));
                    // A local that shadows the field: kilometres since the last route point at 1.4
                    // m per step, e.g. 500 steps give 0.7 km.
                    double tempDistance = tempSteps * 1.4F / 1000.0F;
                    // Whole segments in metres converted to km plus the step estimate: 400 m done
                    // and 500 steps since give 1.1 km shown.
                    double km = totalDistance / 1000 + tempDistance;
                    distanceTV.setText(DisplayUtil.getDiceNumberString(km, 3));
                    // Calories for the step estimate only, added to the credited total for
                    // display: 0.7 km at 60 kg gives 0.7*60*0.4932 = 20.7144.
                    double calorie = tempDistance * GlobalVariable.userInfoEntity.getWeight() * calorieCoefficient;
                    costCalorieTV.setText(DisplayUtil.getDiceNumberString(calorie + totalCalorie, 2));
                }
            }
        });
        trackerManager = TrackerManager.getInstance();
        // The heart rate switch and listener are set only when the connection state is at least
        // channel open.
        if (trackerManager.getConnectState() >= BleController.STATE_CHANNEL_OPEN) {
            trackerManager.setHearRateSwitch(1);
            trackerManager.setHeartRateValueListener(valueListener);
        }
        if (null != ttsController)
            ttsController.playText("欢迎来到" + wayData.getWayName() + ",请在运动点标亮起后开始运动");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapped while controls are hidden: shows the music, stop and hide buttons and
            // disables this one so it cannot be tapped again.
            case R.id.music_running_screen_off:
                //开屏
                musicPlayIV.setVisibility(View.VISIBLE);
                runningStopIV.setVisibility(View.VISIBLE);
                screenOnIV.setVisibility(View.VISIBLE);
                screenOffIV.setVisibility(View.INVISIBLE);
                musicPlayIV.setEnabled(true);
                runningStopIV.setEnabled(true);
                screenOnIV.setEnabled(true);
                screenOffIV.setEnabled(false);
                break;
            // The reverse of the case above: hides and disables the controls and leaves only the
            // button that brings them back.
            case R.id.music_running_screen_on:
                //操作
                musicPlayIV.setVisibility(View.INVISIBLE);
                runningStopIV.setVisibility(View.INVISIBLE);
                screenOnIV.setVisibility(View.INVISIBLE);
                screenOffIV.setVisibility(View.VISIBLE);
                musicPlayIV.setEnabled(false);
                runningStopIV.setEnabled(false);
                screenOnIV.setEnabled(false);
                screenOffIV.setEnabled(true);
                break;
            case R.id.music_running_stop:
                //暂停
                isStart = false;
                if (null != mMinewBeaconManager && mMinewBeaconManager.checkBluetoothState() == BluetoothStatePowerOn)
                    mMinewBeaconManager.stopScan();
                lableOneRL.setVisibility(View.GONE);
                lableTwoLL.setVisibility(View.VISIBLE);
                break;
            case R.id.music_running_continue:
                //继续
                isStart = true;
                // mBluetoothAdapter was set by startScanBeacons in onCreate.
                if (mBluetoothAdapter.isEnabled() && null != mMinewBeaconManager)
                    mMinewBeaconManager.startScan();
                // 移除暂停前尚未执行的计时消息，避免计时重复
                handler.removeMessages(MESSAGE_TIME);
                handler.sendEmptyMessage(MESSAGE_TIME);
                lableOneRL.setVisibility(View.VISIBLE);
                lableTwoLL.setVisibility(View.GONE);
                break;
            // Ends the run through the finish upload; the activity stays open until the server
            // answers with errCode 0.
            case R.id.music_running_end:
                //结束
                finishThisSports();
                break;

            case R.id.music_running_music_bt:
                // 音乐
                startActivity(new Intent(MusicRunningActivity.this, MusicActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag and removing every message stops queued ticks and beacon messages from
        // touching views after destroy.
        isStart = false;
        handler.removeCallbacksAndMessages(null);
        if (null != mMinewBeaconManager && mMinewBeaconManager.checkBluetoothState() == BluetoothStatePowerOn)
            mMinewBeaconManager.stopScan();
        if (null != mMinewBeaconManager)
            mMinewBeaconManager.setDeviceManagerDelegateListener(null);
        if (null != ttsController) {
            ttsController.destroy();
            ttsController = null;
        }
        if (null != trackerManager) {
            trackerManager.setHearRateSwitch(0);
            trackerManager.setHeartRateValueListener(null);
        }
        // Marks no track as current, which onResume reads as not playing, and broadcasts the pause
        // action to stop the music.
        GlobalVariable.CURR_MUSIC_ID = -1;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PAUSE"));
    }

    /**
     * 开启扫描
     */
    private void startScanBeacons() {
        // Scanning starts only if Bluetooth is enabled now, but the callback is registered either
        // way.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mMinewBeaconManager) {
            if (mBluetoothAdapter.isEnabled())
                mMinewBeaconManager.startScan();
            mMinewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
                @Override
                public void onAppearBeacons(List<MinewBeacon> list) {
                    //发现BeaconDevice回调
                    //当前发现设备
                }

                @Override
                public void onDisappearBeacons(List<MinewBeacon> list) {

                }

                @Override
                public void onRangeBeacons(final List<MinewBeacon> beaconList) {
                    // Sorted strongest first, only the first beacon whose name has one of the two
                    // prefixes is forwarded, so each range callback sends at most one message.
                    if (beaconList == null || beaconList.size() <= 0) return;
                    Collections.sort(beaconList, beanconComp);
                    for (MinewBeacon beacon : beaconList) {
                        String beaconName = beacon.getBeaconValue(MinewBeaconValueIndex_Name).getStringValue();
                        if (beaconName.toLowerCase().startsWith("norlevex_") || beaconName.toLowerCase().startsWith("minibeacon_")) {
                            Message msg = Message.obtain();
                            msg.what = MESSAGE_SCANNING;
                            msg.obj = beacon;
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                }

                @Override
                public void onUpdateState(BluetoothState blueState) {
                    // Only the power off and power on states show a toast; other states fall
                    // through.
                    switch (blueState) {
                        case BluetoothStatePowerOff:
                            Toast.makeText(getApplicationContext(), "BluetoothStatePowerOff", Toast.LENGTH_SHORT).show();
                            break;
                        case BluetoothStatePowerOn:
                            Toast.makeText(getApplicationContext(), "BluetoothStatePowerOn", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

        }
    }

    /**
     * 计算信号强度（排序规则）
     */
    private Comparator beanconComp = new Comparator<MinewBeacon>() {
        // Orders by RSSI descending, so a beacon at -60 sorts before one at -75.
        @Override
        public int compare(MinewBeacon leftBD, MinewBeacon rightBD) {
            float left = leftBD.getBeaconValue(MinewBeaconValueIndex_RSSI).getFloatValue();
            float right = rightBD.getBeaconValue(MinewBeaconValueIndex_RSSI).getFloatValue();
            if (left < right) {
                return 1;
            } else if (left == right) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Called only when the runner reaches a point different from the last one; turns the segment
     * into credited distance and calories and resets the step estimate.
     */
    private void updateDataForView(DeviceEntity deviceInfoEntity) {
        if (null != deviceInfoEntity && null != lastDeviceInfoEntity) {
            double distanceBetweenPoints;
            // Direction from point order: going from index 2 to 3 uses point 3's preDistance, and
            // going from 3 to 2 uses point 3's as well, the value of the point with the higher
            // index.
            if ((deviceInfoEntity.getIndex() - lastDeviceInfoEntity.getIndex()) > 0)
                distanceBetweenPoints = deviceInfoEntity.getPreDistance();
            else
                distanceBetweenPoints = lastDeviceInfoEntity.getPreDistance();
            tempDistance = 0;

            // The shown step count is totalSteps plus tempSteps, so reading it back folds the
            // estimate into the total before tempSteps is reset.
            totalSteps = Long.valueOf(stepsTV.getText().toString().trim());
            tempSteps = 0;
            totalDistance += distanceBetweenPoints;
            // Metres to km times weight and coefficient, then rounded half up to 2 places: 200 m
            // at 60 kg gives 5.9184, so 5.92 is credited.
            double caloriePoints = distanceBetweenPoints * GlobalVariable.userInfoEntity.getWeight() * calorieCoefficient / 1000;
            BigDecimal b = new BigDecimal(caloriePoints);
            caloriePoints = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            totalCalorie += caloriePoints;
            costCalorieTV.setText(new BigDecimal(totalCalorie).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            distanceTV.setText(DisplayUtil.getDiceNumberString(totalDistance / 1000, 3));
            if (null != ttsController)
                ttsController.playText(new StringBuilder().append("您已经跑了").append((int) totalDistance).append("米").toString());
            // A point with trigger 1 ends a lap; totals are read back from the displayed text, so
            // they match what the runner sees.
            if (deviceInfoEntity.getTrigger() == 1) {
                //结束一圈一路
                Map<String, String> map = new HashMap<>();
                map.put("stype", "2");
                map.put("wayId", String.valueOf(wayData.getWayId()));
                // Distance is the displayed km value times 1000, e.g. "2.5" is sent as "2500.0".
                map.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
                map.put("consumeTime", String.valueOf(totalTime));
                map.put("stepPace", "0");
                map.put("stepNum", stepsTV.getText().toString().trim());
                map.put("speed", "0");
                if (heartPre > 0)
                    map.put("heartRate", DisplayUtil.getDiceNumberString(heartPre, 0));
                map.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));
                finishThisCircle(map);
            }
            // The route-point total can reach 1600 m before the GPS total; either one starts the
            // MRT upload.
            if (totalDistance >= 1600.0 && !isCommited)
                commitV2O();
        }
    }

    /**
     * Set while a finish upload is out; cleared only on a failed reply or a network error.
     */
    private boolean isEnding = false;

    /**
     * 结束这次记录
     */
    private void finishThisSports() {
        // One finish upload at a time: taps while it is out send nothing, and a failure lets
        // the run be ended again.
        if (isEnding) return;
        isEnding = true;
        final Map params = new HashMap<>();
        params.put("stype", "2");
        params.put("wayId", String.valueOf(wayData.getWayId()));
        // Same read-back of the displayed distance as the lap upload, so the result screen shows
        // the uploaded value.
        params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
        params.put("consumeTime", String.valueOf(totalTime));
        params.put("stepPace", "0");
        params.put("stepNum", String.valueOf(stepsTV.getText().toString().trim()));
        params.put("speed", "0");
        if (heartPre > 0)
            params.put("heartRate", DisplayUtil.getDiceNumberString(heartPre, 0));
        // Left out until the 1600 m mark has recorded a time.
        if (mrtTime > 0) params.put("mrt", String.valueOf(mrtTime));
        params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV.getText().toString().trim()), 2));
        HttpRequestManager.finishRun(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity baseEntity) {
                // Only errCode 0 opens the result screen and finishes with result code 3. On other
                // codes the message is shown and the run stays open. onError shows a short message,
                // and a network failure leaves the user here.
                if (baseEntity.getErrCode() == 0) {
                    Intent intent = new Intent(MusicRunningActivity.this, WayResultActivity.class);
                    RunResultEntity runResultEntity = new RunResultEntity();
                    runResultEntity.setTimes((String) params.get("consumeTime"));
                    runResultEntity.setCalories((String) params.get("consumeCalorie"));
                    runResultEntity.setDistance((String) params.get("distance"));
                    runResultEntity.setSteps((String) params.get("stepNum"));
                    if (heartPre > 0)
                        runResultEntity.setHeartRate(DisplayUtil.getDiceNumberString(heartPre, 0));
                    intent.putExtra("wayData", wayData);
                    intent.putExtra("runResultEntity", runResultEntity);
                    if (vo2MRTWrapper != null) {
                        intent.putExtra("vo2MRTWrapper", vo2MRTWrapper);
                    }
                    startActivity(intent);
                    // Result code 3 is set before finish so the calling screen receives it.
                    MusicRunningActivity.this.setResult(3);
                    MusicRunningActivity.this.finish();

                } else {
                    isEnding = false;
                    Toast.makeText(MusicRunningActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                isEnding = false;
                Toast.makeText(MusicRunningActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends lap totals; a successful reply is ignored and only errors lead to a resend.
     */
    private void finishThisCircle(final Map<String, String> params) {
        HttpRequestManager.finishRunCallBack(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity baseEntity) {

            }

            @Override
            public void onError(Request request, Exception e) {
                // Every error resends the same parameters 3 s later, with no limit.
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
     * Metres from GPS sampling, kept apart from totalDistance and used only for the 1600 m check.
     */
    private double totalTmepDistance = 0d;
    private boolean isCommited = false;
    /**
     * Stays 0 until the 1600 m mark; once set it is never overwritten.
     */
    private long mrtTime = 0;

    /**
     * Called from the one-second timer tick before totalTime is incremented, using the shared
     * GLOBAL latitude and longitude.
     */
    public void checkGPSDistance() {
        // Samples GPS every 3 s (totalTime a multiple of 3000). Jumps under 0.5 m or of 50 m and
        // more are dropped. lastLocation only advances on an accepted sample, so a dropped jump is
        // measured again from the same origin. A second jump in a row means the runner has really
        // moved, so lastLocation then moves to it.
        if (totalTime % 3000L == 0) {
            if (lastLocation == null) {
                lastLocation = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
            } else {
                LatLng nowLocation = new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE);
                double distance = DistanceUtil.getDistance(lastLocation, nowLocation);
                // Example: 10 m is added; an 80 m jump is skipped and flagged; if the next reading
                // is still 85 m from the old origin, lastLocation moves there with no distance
                // added.
                if (distance >= 0.5 && distance < 50) {
                    totalTmepDistance += distance;
                    lastLocation = nowLocation;
                } else if (distance >= 50 && lastSampleJumped) {
                    lastLocation = nowLocation;
                }
                lastSampleJumped = distance >= 50;
            }
        }
        // Either the GPS total here or the route-point total at 1600 m triggers the MRT upload.
        // isCommited is set while a request is out and stays set after a successful reply, so a
        // tick past 1600 m sends again only after a failure.
        if (totalTmepDistance >= 1600.0 && !isCommited)
            commitV2O();
    }

    /**
     * Origin for the next GPS sample; null until the first sampled tick.
     */
    private LatLng lastLocation;
    private boolean lastSampleJumped = false;
    private Vo2MRTWrapper vo2MRTWrapper;

    /**
     * Synchronized so two calls cannot both record the time and mark the upload as started.
     */
    private synchronized void commitV2O() {
        // Records elapsed time when the 1600 m mark is reached, and a retry sends that same time.
        // finishThisSports sends it as "mrt" only when it is above 0.
        if (mrtTime == 0) mrtTime = totalTime;
        // Set before the request so timer ticks while it is out do not send again.
        isCommited = true;
        // Sends the recorded time with the running heart rate mean, which is 0 if no reading has
        // arrived.
        HttpRequestManager.analyseMRT(this, mrtTime, heartPre, new OkHttpClientManager.RequestResultCallback<Vo2MRTWrapper>() {
            @Override
            public void onResponse(Vo2MRTWrapper wrapper) {
                if (wrapper.getErrCode() == 0) {
                    // Kept so finishThisSports can hand it to the result screen; without a
                    // successful reply the screen gets no such extra.
                    vo2MRTWrapper = wrapper;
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

    @Override
    protected void onResume() {
        super.onResume();
        // A current music id of 0 or more shows the playing icon; onDestroy resets it to -1.
        if (GlobalVariable.CURR_MUSIC_ID >= 0)
            musicPlayIV.setImageResource(R.mipmap.icon_way_music_playing);
        else
            musicPlayIV.setImageResource(R.mipmap.icon_way_music);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks first; confirming finishes the activity with no finish upload, so the run's
        // totals are not sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertButtonDialog(this).builder().setTitle("提示")
                    .setMsg("退出后数据将被清空,确定退出本次运动？").setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicRunningActivity.this.finish();
                }
            }).show();
            // Returning true consumes the key, so Back never closes the screen without the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
