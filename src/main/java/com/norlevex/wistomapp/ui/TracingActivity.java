/*
 * Runs a live running session on a Baidu map. It starts the trace service, shows a ready dialog
 * and starts gathering, then polls the runner's position every five seconds and turns accepted
 * moves into drawn segments, distance, steps, calories and speed. Control flows from onCreate's
 * startTrace through the traceListener callbacks, which set isTraceStarted and isGatherStarted;
 * those flags pick the location source and start or stop polling. One Handler carries both the
 * one-second timer and the polling task. Pause, continue and end taps drive gather stop, gather
 * restart and the upload that ends the run.
 */
package com.norlevex.wistomapp.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.WistomApp;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.RunningFreeData;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.CommonUtil;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.MapBitmapUtil;
import com.norlevex.wistomapp.utils.MapUtil;
import com.norlevex.wistomapp.utils.NetUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * The activity is its own click listener, so every button routes through onClick's switch on the
 * view id.
 */
public class TracingActivity extends BaseFragmentActivity implements View.OnClickListener {

    // 轨迹服务
    public LBSTraceClient mClient = null;
    // 实时定位请求
    private LocRequest locRequest = null;
    // 设备标识
    private String entityName = "wistom";
    // 是否在采集中
    private boolean isGatherStarted = false;
    // 是否已开启轨迹服务
    public boolean isTraceStarted = false;
    // 轨迹监听器
    private OnTraceListener traceListener = null;
    // 轨迹监听器(用于接收纠偏后实时位置回调)
    private OnTrackListener trackListener = null;

    // 实体监听器(用于查询实体位置)
    private OnEntityListener entityListener = null;
    // 实时定位任务
    private RealTimeLocRunnable realTimeLocRunnable = null;
    // 是否实时定位
    private boolean isRealTimeRunning = true;

    private Trace mTrace = null;
    private MapUtil mapUtil = null;
    //上一个点的坐标
    private LatLng lastLatLng = null;
    /**
     * Set by drawPathLine when a fix is dropped for jumping; cleared on any short or accepted move
     * and when gathering stops.
     */
    private boolean lastFixJumped = false;
    //总里程
    private double totalDistance = 0;
    //总时间
    private long totalTime = 0;
    //消耗的卡路里
    private double totalCalorie = 0;
    //总步数
    private int totalSteps = 0;
    private TextView timeTV;
    private TextView costCalorieTV;
    private TextView speedTV;
    private TextView stepsTV;
    private TextView distanceTV;
    private RelativeLayout lableOneRL;
    private LinearLayout lableTwoLL;
    private ImageView continueIV;
    private ImageView endIV;
    private ImageView pauseIV;
    /**
     * Gates the timer: a tick that runs while this is false does not reschedule itself, so setting
     * it false ends the tick chain.
     */
    private boolean isStart = true;
    private static final int MESSAGE_TIME = 0;
    /**
     * Shared by the session timer and RealTimeLocRunnable. It is built during construction on the
     * thread that creates the activity, so both callbacks run there and can touch views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MESSAGE_TIME){
                if(isStart) {
                    // The next tick is scheduled before the increment, and each tick adds exactly
                    // 1000 ms, so totalTime counts ticks rather than wall time; for example, 90
                    // ticks give 90000 ms.
                    handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
                    totalTime += 1000;
                    timeTV.setText(DisplayUtil.countDown2Time(totalTime));
                }
            }
        }
    };
    private MediaPlayer musicMediaPlayer;
    /**
     * Becomes true only inside the ready dialog's callback; after that, showReadyDialog does
     * nothing.
     */
    private boolean isDialogShow = false;
    private ImageView singleIV;
    private TextView singleTipsTV;
    private CustomDialog customDialog;
    /**
     * Wall-clock start, set when the ready dialog completes and passed on with the result data.
     */
    private long startTime = 0L;
    /**
     * Holds the step and calorie coefficients from getWayInfo; it stays null until that request
     * succeeds, and drawPathLine then uses its built-in defaults.
     */
    private WayWrapper.DefaultRunTypeEntity musicTypeEntity;
    private LinearLayout dataLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_running);

        MapBitmapUtil.init();

        // 设置实体名称
        entityName = CommonUtil.getImei(this);
        // 初始化轨迹服务
        WistomApp app = (WistomApp) getApplicationContext();
        // The trace client and location request come from the application object, so they are
        // shared with the rest of the app rather than created here.
        mClient = app.mClient;
        locRequest = app.locRequest;

        // The numeric id here is the same one used in the latest-point request in
        // getCurrentLocation.
        mTrace = new Trace(153048L, entityName);
        dataLL = (LinearLayout) findViewById(R.id.free_running_data);
        // Consuming every touch keeps taps on the data panel from reaching the map beneath it.
        dataLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.free_running_show_map).setOnClickListener(this);
        findViewById(R.id.music_running_map_hide).setOnClickListener(this);
        findViewById(R.id.music_running_map_location).setOnClickListener(this);
        timeTV = (TextView) findViewById(R.id.music_running_time);
        costCalorieTV = (TextView) findViewById(R.id.music_running_kaluli);
        speedTV = (TextView) findViewById(R.id.music_running_speed);
        stepsTV = (TextView) findViewById(R.id.music_running_steps);
        distanceTV = (TextView) findViewById(R.id.music_running_distance);
        lableOneRL = (RelativeLayout) findViewById(R.id.music_running_lable1);
        lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);

        singleIV = (ImageView) findViewById(R.id.free_running_single);
        singleTipsTV = (TextView) findViewById(R.id.free_running_single_tips);
        continueIV = (ImageView) findViewById(R.id.music_running_continue);
        endIV = (ImageView) findViewById(R.id.music_running_end);
        pauseIV = (ImageView) findViewById(R.id.music_running_stop);

        findViewById(R.id.free_running_music).setOnClickListener(this);
        pauseIV.setOnClickListener(this);
        endIV.setOnClickListener(this);
        continueIV.setOnClickListener(this);
        mapUtil = MapUtil.getInstance();
        mapUtil.init((MapView) findViewById(R.id.tracing_mapview));
        mapUtil.setCenter(this);

        // Listeners must exist before startTrace below, because traceListener is passed to it and
        // receives the start callback that begins the session.
        this.initListener();


        mClient.startTrace(mTrace, traceListener);

        // Runs alongside trace start; any segments recorded before it returns use the default
        // coefficients.
        getWayInfo();

        GlobalVariable.setGpsStatusChangedListener(new GlobalVariable.GPSStatusChangedListener() {
            @Override
            public void onGPSAccuracy(int accuracy) {
                // Values 0 and 3 both show the bad icon with the tips text, while 1 and 2 hide the
                // tips; any other value leaves the indicator unchanged.
                switch (accuracy){
                    case 0:
                        singleIV.setImageResource(R.mipmap.icon_single_bad);
                        singleTipsTV.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        singleIV.setImageResource(R.mipmap.icon_single_good);
                        singleTipsTV.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        singleTipsTV.setVisibility(View.INVISIBLE);
                        singleIV.setImageResource(R.mipmap.icon_single_mid);
                        break;
                    case 3:
                        singleTipsTV.setVisibility(View.VISIBLE);
                        singleIV.setImageResource(R.mipmap.icon_single_bad);
                        break;
                }
            }
        });
    }

    /**
     * 查询实时定位位置
     *
     * @param entityListener
     * @param trackListener
     */
    private void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener) {
        // 网络连接正常，开启服务及采集，则查询纠偏后实时位置；否则进行实时定位
        if (NetUtil.isNetworkAvailable(this) && isGatherStarted && isTraceStarted) {
            // Both listeners are passed on every poll; only the one matching the query chosen here
            // receives the result.
            LatestPointRequest request = new LatestPointRequest(WistomApp.getInstance().getTag(), 153048L, entityName);
            ProcessOption processOption = new ProcessOption();
            // 设置需要去噪
            processOption.setNeedDenoise(true);
            // 设置精度过滤阈值
            processOption.setRadiusThreshold(100);
            request.setProcessOption(processOption);
            mClient.queryLatestPoint(request, trackListener);
        } else {
            // Without network, or before both trace and gather are running, the position comes
            // from the client's real-time location and is delivered to entityListener.
            mClient.queryRealTimeLoc(locRequest, entityListener);
        }
    }

    /**
     * 开始实时定位
     *
     * @param interval (单位:秒)
     */
    public void startRealTimeLoc(int interval) {
        // The flag must be set before posting, because the runnable stops rescheduling itself once
        // it is false; the first query runs as soon as the handler processes the post.
        isRealTimeRunning = true;
        realTimeLocRunnable = new RealTimeLocRunnable(interval);
        handler.post(realTimeLocRunnable);
    }

    /**
     * 停止实时定位
     */
    public void stopRealTimeLoc() {
        // Clearing the flag stops a run that is already executing from rescheduling itself, while
        // removeCallbacks drops the one still queued.
        isRealTimeRunning = false;

        if (null != handler && null != realTimeLocRunnable) {
            handler.removeCallbacks(realTimeLocRunnable);
        }

        mClient.stopRealTimeLoc();
    }

    private void initListener() {
        // Handles the server's corrected latest point. A failed status, a missing or zero point,
        // or a failed conversion ends the callback without touching any state.
        trackListener = new OnTrackListener() {

            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                if (0 != response.getStatus()) {
                    return;
                }

                LatestPoint point = response.getLatestPoint();
                if (null == point || CommonUtil.isZeroPoint(point.getLocation().getLatitude(), point.getLocation().getLongitude())) {
                    return;
                }

                LatLng currentLatLng = MapUtil.convertTrace2Map(point.getLocation());
                if (null == currentLatLng) {
                    return;
                }

                // The first fix seeds lastLatLng with the very same object, which drawPathLine
                // detects by identity and skips, so no zero-length segment is drawn.
                if (null == lastLatLng) {
                    lastLatLng = currentLatLng;
                }
                // The stored global position is what the recenter button in onClick uses.
                GlobalVariable.LOCTIME = point.getLocTime();
                GlobalVariable.LATITUDE = currentLatLng.latitude;
                GlobalVariable.LONGITUDE = currentLatLng.longitude;
                if (null != mapUtil) {
                    mapUtil.updateStatus(currentLatLng, true);
                }
                drawPathLine(currentLatLng);
            }
        };
        // Handles locally obtained positions the same way as trackListener, except that the time
        // string is converted to a timestamp for the shared global.
        entityListener = new OnEntityListener() {
            // 获取实时位置
            @Override
            public void onReceiveLocation(TraceLocation location) {
                if (0 != location.getStatus() || CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                    return;
                }

                LatLng currentLatLng = MapUtil.convertTraceLocation2Map(location);
                if (null == currentLatLng) {
                    return;
                }

                if (null == lastLatLng) {
                    lastLatLng = currentLatLng;
                }
                GlobalVariable.LOCTIME = CommonUtil.toTimeStamp(location.getTime());
                GlobalVariable.LATITUDE = currentLatLng.latitude;
                GlobalVariable.LONGITUDE = currentLatLng.longitude;
                if (null != mapUtil) {
                    mapUtil.updateStatus(currentLatLng, true);
                }
                drawPathLine(currentLatLng);
            }
        };
        traceListener = new OnTraceListener() {
            @Override
            public void onPushCallback(byte arg0, PushMessage arg1) {
            }

            @Override
            public void onInitBOSCallback(int state, String message) {
            }

            // 绑定服务回调
            @Override
            public void onBindServiceCallback(int errorNo, String message) {
            }

            // 开启轨迹服务监听器
            @Override
            public void onStartTraceCallback(int status, String message) {
                // Status 0 or any value of 10003 or more counts as started and opens the ready
                // dialog; any other value ends the activity, since nothing can be recorded without
                // the trace service.
                if (0 == status || 10003 <= status) {
                    isTraceStarted = true;
                    showReadyDialog();
                } else {
                    Toast.makeText(TracingActivity.this, "地图初始化失败，请重新开始", Toast.LENGTH_SHORT).show();
                    TracingActivity.this.finish();
                }
            }

            // 停止轨迹服务监听器
            @Override
            public void onStopTraceCallback(int status, String message) {
                // Only status 0 or 11004 clears both flags; other statuses leave them as they
                // were.
                if (0 == status || 11004 == status) {
                    isTraceStarted = false;
                    isGatherStarted = false;
                }
            }

            // 开启采集监听器
            @Override
            public void onStartGatherCallback(int status, String message) {
                // On acceptance, polling starts at a 5 s interval and the pause label replaces the
                // resume label. Any other status calls startGather again with this same listener,
                // repeating until it is accepted.
                if (0 == status || 12003 == status) {
                    isGatherStarted = true;
                    startRealTimeLoc(5);
                    lableOneRL.setVisibility(View.VISIBLE);
                    lableTwoLL.setVisibility(View.GONE);
                    pauseIV.setEnabled(true);
                    continueIV.setEnabled(true);
                } else {
                    mClient.startGather(traceListener);
                }
            }

            // 停止采集监听器
            @Override
            public void onStopGatherCallback(int status, String message) {
                // Resetting lastLatLng means the first fix after resuming only seeds the reference
                // point, so no segment or distance spans the pause. Setting isStart false ends the
                // timer chain at its next tick.
                if (0 == status || 13003 == status) {
                    isGatherStarted = false;
                    stopRealTimeLoc();
                    lastLatLng = null;
                    lastFixJumped = false;
                    isStart = false;
                    lableOneRL.setVisibility(View.GONE);
                    lableTwoLL.setVisibility(View.VISIBLE);
                    // Re-enables the buttons that the pause tap disabled.
                    pauseIV.setEnabled(true);
                    continueIV.setEnabled(true);
                } else {
                    // After a failed stop, gathering goes on and both buttons are re-enabled so
                    // pause can be tapped again.
                    pauseIV.setEnabled(true);
                    continueIV.setEnabled(true);
                }
            }
        };

    }

    /*
     * 绘制路线轨迹
     * */
    private void drawPathLine(LatLng currentLatLng) {
        // This compares references, not coordinates: it catches the first fix, which was just
        // stored as lastLatLng.
        if (currentLatLng == lastLatLng) {
            return;
        }
        double distance = DistanceUtil.getDistance(lastLatLng, currentLatLng);
        // Moves under 2 m count as jitter: nothing is added and lastLatLng stays put, so small
        // drifts can build up until a later fix is 2 m or more away.
        if(distance < 2){
            lastFixJumped = false;
            return;
        }
        // Jumps over 40 m are dropped and lastLatLng stays put, so later fixes are still measured
        // from the last accepted point. With the 5 s polling this rejects anything faster than 8
        // m/s. A second jump in a row means the runner has really moved (e.g. a missed poll), so
        // lastLatLng then moves to the new fix, still uncounted.
        if(distance > 40){
            if(lastFixJumped){
                lastLatLng = currentLatLng;
            }
            lastFixJumped = true;
            return;
        }
        // An accepted move, for example 20 m, draws a segment from the reference point and adds 20
        // to totalDistance.
        lastFixJumped = false;
        List<LatLng> lineList = new ArrayList<>();
        lineList.add(lastLatLng);
        lineList.add(currentLatLng);
        PolylineOptions latLineOptions = new PolylineOptions().width(10).color(Color.BLUE).points(lineList);
        mapUtil.baiduMap.addOverlay(latLineOptions);
        totalDistance += distance;
        // Distance is shown in kilometres; for example, 1234 m is divided to 1.234 before
        // formatting.
        distanceTV.setText(DisplayUtil.getDiceNumberString(totalDistance / 1000, 2));

        //step = distance / (配置表里取stepNumCoefficient)
        float stepCoefficient = 0.5f;
        if(musicTypeEntity != null){
            stepCoefficient = musicTypeEntity.getStepNumCoefficient();
        }
        // Steps are distance divided by the coefficient, truncated per segment: 20 m at the
        // default 0.5 adds 40, while 7.3 m adds 14 and its fraction is lost.
        totalSteps += (int) (distance / stepCoefficient);

        //卡路里=体重*系数*距离（单位米）/1000
        float calorieCoefficient = 0.1797f;
        if(musicTypeEntity != null){
            calorieCoefficient = musicTypeEntity.getCalorieCoefficient();
        }
        // The segment's calories are weight times distance times coefficient over 1000: 60 × 20 ×
        // 0.1797 / 1000 = 0.21564, which rounds half up to 0.22 before it is added. The total is
        // therefore a sum of per-segment rounded values.
        double singleCalorie = GlobalVariable.userInfoEntity.getWeight() * distance * calorieCoefficient / 1000;
        BigDecimal singleCalorieBD = new BigDecimal(singleCalorie).setScale(2, BigDecimal.ROUND_HALF_UP);
        totalCalorie += singleCalorieBD.doubleValue();
        costCalorieTV.setText(new BigDecimal(totalCalorie).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        
        // totalDistance is in metres and totalTime in milliseconds, so metres × 3600 / ms gives
        // km/h; for example, 1000 m over 300000 ms shows 12.
        speedTV.setText(DisplayUtil.getDiceNumberString(totalDistance * 3600 / totalTime, 2));
        stepsTV.setText(String.valueOf(totalSteps));
        // Only accepted moves advance the reference point here; the other case is the second jump
        // in a row, handled above.
        lastLatLng = currentLatLng;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_running_end:
                finishThisSports();
                break;
            case R.id.music_running_stop:
                // Both buttons stay disabled until onStopGatherCallback re-enables them, so no
                // second stop can be sent while one is pending.
                if (isGatherStarted) {
                    pauseIV.setEnabled(false);
                    continueIV.setEnabled(false);
                    mClient.stopGather(traceListener);
                }
                break;
            case R.id.music_running_continue:
                //暂停后继续按钮
                if (!isGatherStarted) {
                    pauseIV.setEnabled(false);
                    continueIV.setEnabled(false);
                    mClient.startGather(traceListener);
                    isStart = true;
                    // Any queued tick is removed first. A tick left over from before the pause
                    // would otherwise see isStart true again, keep its own chain running beside
                    // the new one, and advance the clock twice per second.
                    handler.removeMessages(MESSAGE_TIME);
                    handler.sendEmptyMessage(MESSAGE_TIME);
                }
                break;
            case R.id.free_running_music:
                startActivity(new Intent(TracingActivity.this, MusicActivity.class));
                break;
            case R.id.free_running_show_map:
                showMap();
                break;
            case R.id.music_running_map_hide:
                hideMap();
                break;
            case R.id.music_running_map_location:
                if(mapUtil != null){
                    // Recenters on the stored global position, which holds whatever the location
                    // callbacks wrote last.
                    mapUtil.updateStatus(new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE), true);
                }
                break;

        }
    }

    private void showMap() {
        // Slides the data panel up by its own measured height to uncover the map; before layout
        // the measured height is 0 and nothing moves.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dataLL,"translationY", 0, -dataLL.getMeasuredHeight());
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    private void hideMap() {
        // Reverses showMap, animating the panel from its raised offset back to its resting place.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dataLL,"translationY", -dataLL.getMeasuredHeight(), 0);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    private void showReadyDialog() {
        // The dialog and its sound start together with startGather, while the timer and startTime
        // wait for the dialog's callback.
        if(!isDialogShow) {
            if (customDialog == null) {
                customDialog = new CustomDialog(TracingActivity.this);
            }
            customDialog.showDialog(new CustomDialog.DoAfterCallBack() {
                @Override
                public void doAfter() {
                    // The timer starts here rather than when gathering starts, so totalTime counts
                    // from the dialog's completion.
                    customDialog.dismiss();
                    isStart = true;
                    handler.sendEmptyMessage(MESSAGE_TIME);
                    startTime = System.currentTimeMillis();
                    isDialogShow = true;
                    if (musicMediaPlayer != null) {
                        musicMediaPlayer.release();
                        musicMediaPlayer = null;
                    }
                }
            });

            // The ready sound is released in the dialog callback or in onDestroy, whichever runs
            // first.
            musicMediaPlayer = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/raw/"+R.raw.ready_go));
            musicMediaPlayer.start();
            mClient.startGather(traceListener);
        }
    }

    private boolean isEnding = false;

    /*
     * 结束当前的运动，存数据
     * */
    private void finishThisSports() {
        // One finish upload at a time: taps while it is out send nothing, and a failure lets
        // the run be ended again.
        if (isEnding) return;
        isEnding = true;

        // All values are sent as strings. Distance is read back from the displayed kilometre text
        // and converted to metres, so it carries the display's rounding; for example, the text
        // 1.23 is sent as 1230.0.
        Map<String, String> prams = new HashMap<>();
        final RunningFreeData runningFreeData = new RunningFreeData();
        runningFreeData.setConsumeCalorie(DisplayUtil.getDiceNumberString(totalCalorie, 2));
        runningFreeData.setStepNum(stepsTV.getText().toString().trim());
        runningFreeData.setDistance(distanceTV.getText().toString().trim());
        runningFreeData.setConsumeTime(timeTV.getText().toString().trim());
        runningFreeData.setStartTime(startTime);


        prams.put("stype", "1");
        prams.put("distance", String.valueOf(Double.valueOf(runningFreeData.getDistance()) * 1000));
        // consumeTime is sent as the raw millisecond count, not the formatted timer text kept in
        // runningFreeData.
        prams.put("consumeTime", String.valueOf(totalTime));
        prams.put("stepNum", runningFreeData.getStepNum());
        prams.put("consumeCalorie", runningFreeData.getConsumeCalorie());


        HttpRequestManager.finishRun(this, prams, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity baseEntity) {
                // Only a success response opens the result screen and closes this one. On failure
                // the user stays, and an error in onError shows a short message.
                if(baseEntity.getErrCode() == 0){
                    // The end time is stamped only on success, just before the result screen
                    // receives the data.
                    runningFreeData.setEndTime(System.currentTimeMillis());
                    startActivity(new Intent(TracingActivity.this, TrackQueryActivity.class).putExtra("runningFreeData", runningFreeData));
                    finish();
                }else {
                    isEnding = false;
                    Toast.makeText(TracingActivity.this, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                isEnding = false;
                Toast.makeText(TracingActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The map view follows the activity lifecycle through mapUtil, here and in onPause.
        mapUtil.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mapUtil.onPause();
    }

    // 实时定位任务
    class RealTimeLocRunnable implements Runnable {
        /**
         * Interval is in seconds; a value of 5 gives a 5000 ms delay between queries.
         */
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            // The flag is checked on every run, so clearing isRealTimeRunning ends the chain even
            // for a run that was already queued.
            if (isRealTimeRunning) {
                getCurrentLocation(entityListener, trackListener);
                handler.postDelayed(this, interval * 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapUtil.clear();
        this.stopRealTimeLoc();
        if (null != musicMediaPlayer) {
            musicMediaPlayer.release();
            musicMediaPlayer = null;
        }

        // 停止服务
        if (isTraceStarted) {
            // The listener is detached and stopTrace is given none, because those callbacks change
            // this activity's flags and views.
            mClient.setOnTraceListener(null);
            // 停止服务
            mClient.stopTrace(mTrace, null);
        }

        if(handler != null){
            // Drops the pending timer tick and the polling task together, since both live on this
            // handler.
            handler.removeCallbacksAndMessages(null);
        }

        // Clears the global GPS listener so it no longer points at this activity's views.
        GlobalVariable.setGpsStatusChangedListener(null);
    }

    //获取运动方式配置(步数、卡路里系数)
    private void getWayInfo() {
        // A failure is ignored; the run then uses drawPathLine's default coefficients.
        HttpRequestManager.getWay(this, new OkHttpClientManager.RequestResultCallback<WayWrapper>() {
            @Override
            public void onResponse(WayWrapper wrapper) {
                if (wrapper.getErrCode() == 0) {
                    musicTypeEntity = wrapper.getObj().getDefaultRunType();
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, and only the confirm button closes the activity. It leaves without
        // calling finishThisSports, so nothing is uploaded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertButtonDialog(this).builder().setTitle("提示").setMsg("退出后数据将被清空,确定退出本次运动？").setNegativeButton("取消", new View.OnClickListener() {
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
        return super.onKeyDown(keyCode, event);
    }
}
