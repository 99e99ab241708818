/*
 * Runs a free-running workout screen: it starts trace collection on the app's shared trace client,
 * polls the runner's position every few seconds, draws accepted segments on a map, and adds up
 * distance, steps, calories and elapsed time, then uploads the totals when the run is ended.
 * Control starts in onCreate, which starts the trace; the trace start callback starts gathering,
 * and the gather callback starts polling through RealTimeLocRunnable on the same Handler that
 * ticks the clock. Each position reaches trackListener or entityListener, and both pass it to
 * drawPathLine, which reads and updates lastLatLng and the running totals. Pause and continue stop
 * and restart gathering, and the gather callbacks switch the button states and the isStart flag
 * that keeps the clock ticking. The clock itself only starts once the ready dialog's callback
 * fires.
 */
package com.norlevex.wistomapp.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norlevex.wistomapp.widget.RunningTipsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Implements View.OnClickListener so that one onClick method handles every button, choosing the
 * action by view id.
 */
public class TracingActivity1 extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The only message code the handler acts on; each such message adds one second to the clock
     * and queues the next one.
     */
    private static final int MESSAGE_TIME = 0;

    /**
     * Taken from the application object in onCreate, so the trace client and location request are
     * shared with the rest of the app.
     */
    public LBSTraceClient mClient = null;
    private LocRequest locRequest = null;
    private Trace mTrace = null;
    /**
     * Replaced in onCreate by the value of CommonUtil.getImei; the Trace and every
     * LatestPointRequest both use it, so they address the same entity.
     */
    private String entityName = "wistom";

    /**
     * Both flags are set only from trace callbacks. getCurrentLocation uses the latest-point query
     * only when both are true, onClick uses isGatherStarted to decide whether pause or continue
     * does anything, and onDestroy stops the trace only if isTraceStarted is true.
     */
    private boolean isGatherStarted = false;
    public boolean isTraceStarted = false;

    private OnTraceListener traceListener = null;
    private OnTrackListener trackListener = null;
    private OnEntityListener entityListener = null;

    private RealTimeLocRunnable realTimeLocRunnable = null;
    /**
     * Starts true, but polling only begins once startRealTimeLoc posts a runnable; setting it to
     * false makes a runnable that is already queued return without rescheduling itself.
     */
    private boolean isRealTimeRunning = true;

    private MapUtil mapUtil = null;

    private TextView timeTV, costCalorieTV, speedTV, stepsTV, distanceTV, dpmTV;
    /**
     * The last accepted point, which is the start of the next segment. It is null until the first
     * position arrives and is reset to null when gathering stops, so the first position after
     * continue starts a new line instead of bridging the pause.
     */
    private LatLng lastLatLng = null;
    /**
     * True when the previous position was rejected as a jump of more than 40 m; it is cleared on
     * every accepted segment and when gathering stops.
     */
    private boolean lastFixJumped = false;
    /**
     * Distance is kept in metres and shown in kilometres by dividing by 1000; calories are the sum
     * of per-segment values, each rounded to two decimals.
     */
    private double totalDistance = 0, totalCalorie = 0;
    /**
     * Elapsed milliseconds, raised by 1000 on each clock tick; it is sent as consumeTime and used
     * as the divisor for the speed display.
     */
    private long totalTime = 0;
    private int totalSteps = 0;
    /**
     * While this is true, each clock tick queues the next one. When gathering stops it is set to
     * false, so the pending tick neither counts nor reschedules, and the clock halts.
     */
    private boolean isStart = true;
    /**
     * One Handler carries the clock ticks, the polling runnable and the delayed startTrace retry,
     * so removeCallbacksAndMessages(null) in onDestroy cancels all three.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_TIME:
                    // Example: after 65 ticks totalTime is 65000, and the time text shows whatever
                    // DisplayUtil.countDown2Time makes of 65000 ms.
                    if (isStart) {
                        sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
                        totalTime += 1000;
                        timeTV.setText(DisplayUtil.countDown2Time(totalTime));
                    }
                    break;
            }
        }
    };
    private ImageView mapIV;
    private FrameLayout mapFL;
    private ImageView musicPlayIV;
    private ImageView singleIV, pauseIV, continueIV, endIV;
    private LinearLayout lableTwoLL;
    private LinearLayout distanceLL, dpmLL;
    private FrameLayout timeBgFL, speedBgFL, caloriBgFL;
    private LinearLayout caloriRootLL, speedRootLL, timeRootLL;
    private Typeface typeface;
    private TextView singleTipsTV;
    private CustomDialog customDialog;
    private boolean isDialogShow = false;
    private MediaPlayer musicMediaPlayer;
    /**
     * Period of the elastic interpolator in translationAndShow: with 0.4, the sine term goes
     * through one full cycle every 0.4 of the animation's progress.
     */
    private float factor = 0.4f;
    /**
     * Wall-clock milliseconds when the ready countdown finished; finishThisSports copies it into
     * RunningFreeData, and it stays 0 if the run is ended before then.
     */
    private long startTime = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#5581FF"));
        setContentView(R.layout.activity_free_running1);
        MapBitmapUtil.init();
        entityName = CommonUtil.getImei(this);
        WistomApp wistomApp = (WistomApp) getApplicationContext();
        mClient = wistomApp.mClient;
        locRequest = wistomApp.locRequest;
        // The same numeric id is passed to LatestPointRequest in getCurrentLocation, so the trace
        // and the latest-point queries refer to the same service and entity.
        mTrace = new Trace(153048L, entityName);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Akrobat-Bold.otf");
        mapFL = (FrameLayout) findViewById(R.id.free_running_map);
        musicPlayIV = (ImageView) findViewById(R.id.free_running_music);
        mapIV = (ImageView) findViewById(R.id.free_running_show_map);
        pauseIV = (ImageView) findViewById(R.id.music_running_stop);
        distanceLL = (LinearLayout) findViewById(R.id.music_running_distance_root);
        dpmTV = (TextView) findViewById(R.id.music_running_dpm);
        dpmLL = (LinearLayout) findViewById(R.id.music_running_dpm_root);
        timeBgFL = (FrameLayout) findViewById(R.id.music_running_time_bg);
        timeRootLL = (LinearLayout) findViewById(R.id.music_running_time_root);
        caloriBgFL = (FrameLayout) findViewById(R.id.music_running_kaluli_bg);
        speedBgFL = (FrameLayout) findViewById(R.id.music_running_speed_bg);
        caloriRootLL = (LinearLayout) findViewById(R.id.music_running_kaluli_root);
        speedRootLL = (LinearLayout) findViewById(R.id.music_running_speed_root);
        findViewById(R.id.free_running_show_map).setOnClickListener(this);
        findViewById(R.id.music_running_map_hide).setOnClickListener(this);
        findViewById(R.id.music_running_map_location).setOnClickListener(this);
        timeTV = (TextView) findViewById(R.id.music_running_time);
        costCalorieTV = (TextView) findViewById(R.id.music_running_kaluli);
        speedTV = (TextView) findViewById(R.id.music_running_speed);
        stepsTV = (TextView) findViewById(R.id.music_running_steps);
        distanceTV = (TextView) findViewById(R.id.music_running_distance);
        timeTV.setTypeface(typeface);
        costCalorieTV.setTypeface(typeface);
        speedTV.setTypeface(typeface);
        distanceTV.setTypeface(typeface);
        dpmTV.setTypeface(typeface);
        lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);
        singleIV = (ImageView) findViewById(R.id.free_running_single);
        singleTipsTV = (TextView) findViewById(R.id.free_running_single_tips);
        continueIV = (ImageView) findViewById(R.id.music_running_continue);
        endIV = (ImageView) findViewById(R.id.music_running_end);
        findViewById(R.id.free_running_music).setOnClickListener(this);
        pauseIV.setOnClickListener(this);
        endIV.setOnClickListener(this);
        continueIV.setOnClickListener(this);

        mapUtil = MapUtil.getInstance();
        mapUtil.init((MapView) findViewById(R.id.tracing_mapview));
        mapUtil.setCenter(this);
        // Must run before startTrace; otherwise a null listener would be passed and the start
        // callback that chains into gathering would never reach this activity.
        initListener();
        mClient.startTrace(mTrace, traceListener);
        // The request is asynchronous; until it succeeds, drawPathLine uses its default step width
        // of 0.5 and calorie coefficient of 0.1797.
        getWayInfo();
        // Registered on a global holder and cleared again in onDestroy; each status swaps the
        // signal icon, and the tips text is visible only for statuses 0 and 3.
        GlobalVariable.setGpsStatusChangedListener(new GlobalVariable.GPSStatusChangedListener() {
            @Override
            public void onGPSAccuracy(int status) {
                // 0: unknown, 1: good, 2: medium, 3: bad
                switch (status) {
                    case 0:
                        singleIV.setImageResource(R.mipmap.icon_single_unkown);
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
        // Shown last. Trace start and gathering go ahead while the dialog is open, but the clock
        // and startTime wait for the dialog's callback.
        showReadyDialog();
    }

    /**
     * Uses the server latest-point query only when the network is available and both the trace and
     * gathering have started; otherwise it asks the client for a local real-time location. Either
     * result arrives in the matching listener and ends up in drawPathLine.
     */
    private void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener) {
        if (NetUtil.isNetworkAvailable(TracingActivity1.this) && isGatherStarted && isTraceStarted) {
            // Asks for denoising with a radius threshold of 100 in the process option, so the
            // returned point is processed before it reaches trackListener.
            LatestPointRequest request = new LatestPointRequest(WistomApp.getInstance().getTag(), 153048L, entityName);
            ProcessOption processOption = new ProcessOption();
            processOption.setNeedDenoise(true);
            processOption.setRadiusThreshold(100);
            request.setProcessOption(processOption);
            mClient.queryLatestPoint(request, trackListener);
        } else {
            mClient.queryRealTimeLoc(locRequest, entityListener);
        }
    }

    /**
     * 开启实时定位
     */
    public void startRealTimeLoc(int interval) {
        // Each call creates a new runnable and stores it in the field. The post runs the first
        // poll at once, and the runnable then repeats every interval seconds; the gather callback
        // passes 5.
        isRealTimeRunning = true;
        realTimeLocRunnable = new RealTimeLocRunnable(interval);
        handler.post(realTimeLocRunnable);
    }

    /**
     * 关闭实时定位
     */
    public void stopRealTimeLoc() {
        // The flag is cleared before the callbacks are removed, so a runnable that is running
        // right now will not post itself again; the client's own real-time location is stopped as
        // well.
        isRealTimeRunning = false;
        if (handler != null && realTimeLocRunnable != null) {
            handler.removeCallbacks(realTimeLocRunnable);
        }
        mClient.stopRealTimeLoc();
    }

    private void initListener() {


        // A response is dropped if its status is non-zero, its point is null or at zero
        // coordinates, or map conversion returns null; only a usable point updates the globals and
        // the map.
        trackListener = new OnTrackListener() {

            // 获取最新点的回调
            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                if (0 != response.getStatus()) {
                    return;
                }
                LatestPoint point = response.getLatestPoint();
                // The null check comes first in the condition, so getLocation is never called on a
                // missing point.
                if (null == point || CommonUtil.isZeroPoint(point.getLocation().getLatitude(), point.getLocation().getLongitude())) {
                    return;
                }

                LatLng currentLatLng = mapUtil.convertTrace2Map(point.getLocation());
                if (null == currentLatLng) {
                    return;
                }

                // The first position seeds lastLatLng with the same object, so drawPathLine sees
                // identical references and returns without drawing or counting.
                if (lastLatLng == null) {
                    lastLatLng = currentLatLng;
                }
                // These globals hold the latest position; the location button in onClick recentres
                // the map on them.
                GlobalVariable.LOCTIME = point.getLocTime();
                GlobalVariable.LATITUDE = currentLatLng.latitude;
                GlobalVariable.LONGITUDE = currentLatLng.longitude;
                if (mapUtil != null) {
                    mapUtil.updateStatus(currentLatLng, true);
                }
                drawPathLine(currentLatLng);
            }
        };

        // Follows the same steps as trackListener for locally obtained locations, but ignores any
        // status other than 0 and converts through convertTraceLocation2Map.
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation traceLocation) {
                if (traceLocation.getStatus() == 0) {
                    if (CommonUtil.isZeroPoint(traceLocation.getLatitude(), traceLocation.getLongitude())) {
                        return;
                    }

                    LatLng currentLatLng = mapUtil.convertTraceLocation2Map(traceLocation);
                    if (null == currentLatLng) {
                        return;
                    }
                    if (lastLatLng == null) {
                        lastLatLng = currentLatLng;
                    }
                    // The time is converted with CommonUtil.toTimeStamp before it is stored, while
                    // the latest-point path stores getLocTime directly.
                    GlobalVariable.LOCTIME = CommonUtil.toTimeStamp(traceLocation.getTime());
                    GlobalVariable.LATITUDE = currentLatLng.latitude;
                    GlobalVariable.LONGITUDE = currentLatLng.longitude;
                    if (mapUtil != null) {
                        mapUtil.updateStatus(currentLatLng, true);
                    }
                    drawPathLine(currentLatLng);
                }
            }
        };

        // Drives the run's lifecycle: a successful trace start leads to gathering, a successful
        // gather start begins polling and shows the pause button, and a gather stop puts the
        // screen into the paused state.
        traceListener = new OnTraceListener() {
            // 绑定服务回调
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            // 开启轨迹服务回调
            @Override
            public void onStartTraceCallback(int status, String message) {
                // On success, gathering is started with this same listener, so its result comes
                // back to onStartGatherCallback below.
                if (status == 0) {
                    isTraceStarted = true;
                    // 开启采集
                    mClient.startGather(traceListener);
                } else if (10003 <= status) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mClient.startTrace(mTrace, traceListener);
                        }
                    }, 5 * 1000);
                } else {
                    Toast.makeText(TracingActivity1.this, "地图初始化失败，请重新开始", Toast.LENGTH_SHORT).show();
                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                    finish();
                }
            }

            // 停止轨迹服务回调
            @Override
            public void onStopTraceCallback(int status, String message) {
                // 轨迹服务停止成功
                if (status == 0 || 11004 == status) {
                    // Statuses 0 and 11004 both count as stopped. onDestroy detaches the listener
                    // before stopping, so this runs only for stops made while the activity is
                    // live.
                    isTraceStarted = false;
                    isGatherStarted = false;
                }
            }

            // 开启采集回调
            @Override
            public void onStartGatherCallback(int status, String message) {
                // 采集开启成功
                if (status == 0 || status == 12003) {
                    // Statuses 0 and 12003 are both treated as success. Polling starts every 5
                    // seconds, the paused label row is hidden, the pause button slides up into
                    // view, and only pause is left enabled. Any other status calls startGather
                    // again at once, and each further failure repeats this.
                    isGatherStarted = true;
                    startRealTimeLoc(5);
                    lableTwoLL.setVisibility(View.INVISIBLE);
                    // dip2px(120) turns 120 dp into pixels, so the button rises from 120 dp below
                    // its place to 0 over 500 ms and becomes visible as the animation starts.
                    pauseIV.post(new Runnable() {
                        @Override
                        public void run() {
                            Animator animator = ObjectAnimator.ofFloat(pauseIV, "translationY", new float[]{
                                    dip2px(120), 0
                            });
                            animator.setDuration(500);
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    pauseIV.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            animator.start();
                        }
                    });
                    pauseIV.setEnabled(true);
                    continueIV.setEnabled(false);
                    endIV.setEnabled(false);
                } else {
                    // 采集开启失败，重新开启
                    mClient.startGather(traceListener);
                }
            }

            // 停止采集回调
            @Override
            public void onStopGatherCallback(int status, String message) {
                // 采集停止成功
                if (0 == status || 13003 == status) {
                    // Polling stops, and lastLatLng and lastFixJumped are reset so that continue
                    // starts a fresh line. isStart=false ends the clock at its next tick, and the
                    // buttons switch to the paused layout with continue and end enabled.
                    isGatherStarted = false;
                    stopRealTimeLoc();
                    lastLatLng = null;
                    lastFixJumped = false;
                    isStart = false;
                    pauseIV.setVisibility(View.INVISIBLE);
                    lableTwoLL.setVisibility(View.VISIBLE);
                    pauseIV.setEnabled(false);
                    continueIV.setEnabled(true);
                    endIV.setEnabled(true);
                } else {
                    // On failure only pause is re-enabled so the user can try again; continue
                    // stays disabled because onClick disabled it before the request.
                    pauseIV.setEnabled(true);
                }
            }

            // 推送回调
            @Override
            public void onPushCallback(byte messageNum, PushMessage message) {

            }

            // 初始化回调
            @Override
            public void onInitBOSCallback(int i, String s) {

            }
        };
    }

    /**
     * Measures the segment from lastLatLng, filters it, draws it, and updates the distance, steps,
     * calories and speed shown. Example: a 10 m segment with step width 0.5 adds 20 steps, and for
     * a weight of 60 with coefficient 0.1797 it adds 10 × 60 × 0.1797 / 1000 = 0.10782, rounded to
     * 0.11.
     */
    private void drawPathLine(LatLng currentLatLng) {
        // This compares references, not coordinates, so it only catches the object that was just
        // seeded as the first position; two distinct equal points give 0 m and are dropped by the
        // under-2 m check instead.
        if (currentLatLng == lastLatLng) {
            return;
        }
        double distance = DistanceUtil.getDistance(lastLatLng, currentLatLng);
        // Segments under 2 m count as jitter and segments over 40 m as jumps. Neither is drawn or
        // counted, and lastLatLng stays at the last accepted point, so the next fix is measured
        // from there. A second jump in a row means the runner has really moved (e.g. a missed
        // poll), so lastLatLng then moves to the new fix.
        if (distance < 2 || distance > 40) {
            // Example: from accepted point A, a point B 60 m away only sets lastFixJumped; a next
            // point C 70 m from A moves lastLatLng to C with nothing drawn, so the A–C metres
            // never reach totalDistance.
            if (distance > 40 && lastFixJumped) {
                lastLatLng = currentLatLng;
            }
            lastFixJumped = distance > 40;
            return;
        }
        lastFixJumped = false;
        // Every accepted segment is added to the map as its own two-point polyline overlay, 10
        // wide and blue.
        List<LatLng> points = new ArrayList<>();
        points.add(lastLatLng);
        points.add(currentLatLng);
        PolylineOptions polylineOptions = new PolylineOptions().width(10).color(Color.BLUE).points(points);
        mapUtil.baiduMap.addOverlay(polylineOptions);
        totalDistance += distance;
        // finishThisSports reads this text back and multiplies it by 1000, so the uploaded
        // distance has the shown precision: 1234.5 m is shown as about 1.23 and uploaded as about
        // 1230.0.
        distanceTV.setText(DisplayUtil.getDiceNumberString(totalDistance / 1000D, 2));
        float stepWidth = 0.5f;
        if (null != musicTypeEntity) {
            stepWidth = musicTypeEntity.getStepNumCoefficient();
        }
        // The cast drops fractional steps on every segment: 7.3 m at 0.5 gives 14.6, which counts
        // as 14.
        totalSteps += (int) (distance / stepWidth);
        float defaultCalorieCoefficient = 0.1797f;
        if (null != musicTypeEntity) {
            defaultCalorieCoefficient = musicTypeEntity.getCalorieCoefficient();
        }
        // Calories equal metres × weight × coefficient / 1000. The weight comes from the global
        // user info, which must already be set when the first segment is accepted.
        double currCalorie = distance * GlobalVariable.userInfoEntity.getWeight() * defaultCalorieCoefficient / 1000D;
        BigDecimal b = new BigDecimal(currCalorie);
        // Each segment's calories are rounded half-up to two decimals before they are added, so
        // the total is a sum of rounded parts; the total is rounded again for display.
        currCalorie = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        totalCalorie += currCalorie;
        b = new BigDecimal(totalCalorie);
        costCalorieTV.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // totalDistance × 3600 / totalTime turns metres per millisecond into kilometres per hour:
        // 1000 m over 360000 ms gives 10.
        speedTV.setText(DisplayUtil.getDiceNumberString(totalDistance * 3600 / totalTime, 2));
        stepsTV.setText(totalSteps + "");
        // Only an accepted segment moves the base point; rejected ones leave it where it was,
        // except for the repeated jump handled above.
        lastLatLng = currentLatLng;
    }

    @Override
    public void onClick(View v) {
        // Pause and continue disable both buttons while their request is in flight; the gather
        // callbacks then decide which buttons become enabled again.
        switch (v.getId()) {
            case R.id.free_running_show_map:
                showMap();
                break;
            case R.id.music_running_map_hide:
                hideMap();
                break;
            case R.id.music_running_map_location:
                if (mapUtil != null) {
                    mapUtil.updateStatus(new LatLng(GlobalVariable.LATITUDE, GlobalVariable.LONGITUDE), true);
                }
                break;
            case R.id.music_running_stop:
                // Pause acts only while gathering is running, so a second tap after the stop
                // callback does nothing.
                if (isGatherStarted) {
                    pauseIV.setEnabled(false);
                    continueIV.setEnabled(false);
                    mClient.stopGather(traceListener);
                }
                break;
            case R.id.music_running_continue:
                // Continue restarts the clock at once, before the gather callback arrives.
                // Removing pending ticks first keeps a single tick chain; otherwise a leftover
                // tick plus the new one would count two seconds every second.
                if (!isGatherStarted) {
                    pauseIV.setEnabled(false);
                    continueIV.setEnabled(false);
                    mClient.startGather(traceListener);
                    isStart = true;
                    handler.removeMessages(MESSAGE_TIME);
                    handler.sendEmptyMessage(MESSAGE_TIME);
                }
                break;
            case R.id.music_running_end:
                finishThisSports();
                break;
            case R.id.free_running_music:
                Intent intent = new Intent(TracingActivity1.this, MusicActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Slides the map panel up by its own measured height over 300 ms and only hides it when the
     * slide ends; the height is read when this is called, so the panel must already be laid out.
     */
    private void hideMap() {
        Animator animator = ObjectAnimator.ofFloat(mapFL, "translationY", new float[]{
                0, -mapFL.getMeasuredHeight()
        });
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mapFL.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * The reverse of hideMap: the panel is made visible as the slide starts and moves down from
     * one panel height above into place.
     */
    private void showMap() {
        Animator animator = ObjectAnimator.ofFloat(mapFL, "translationY", new float[]{
                -mapFL.getMeasuredHeight(), 0
        });
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mapFL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * isDialogShow only becomes true in the dialog's callback, so once the countdown has completed
     * this does nothing. Until then each call shows the dialog again and starts the ready sound
     * anew.
     */
    private void showReadyDialog() {
        if (!isDialogShow) {
            if (customDialog == null) {
                customDialog = new CustomDialog(this);
            }

            customDialog.showDialog(new CustomDialog.DoAfterCallBack() {
                @Override
                public void doAfter() {
                    customDialog.dismiss();
                    isStart = true;
                    handler.sendEmptyMessage(MESSAGE_TIME);
                    startTime = System.currentTimeMillis();
                    isDialogShow = true;
                    if (null != musicMediaPlayer) {
                        musicMediaPlayer.release();
                        musicMediaPlayer = null;
                    }
                    doAnim();
                }
            });
            // The sound's URI is built from the package name and the raw resource id. The player
            // is released in the dialog's callback, or in onDestroy if the activity closes first.
            musicMediaPlayer = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.ready_go));
            musicMediaPlayer.start();
        }
    }

    private boolean isEnding = false;

    private void finishThisSports() {
        // One finish upload at a time: taps while it is out send nothing, and a failure lets
        // the run be ended again.
        if (isEnding) return;
        isEnding = true;
        Map<String, String> params = new HashMap<>();
        final RunningFreeData runningFreeData = new RunningFreeData();
        runningFreeData.setConsumeCalorie(DisplayUtil.getDiceNumberString(totalCalorie, 2));
        runningFreeData.setStepNum(stepsTV.getText().toString().trim());
        runningFreeData.setDistance(distanceTV.getText().toString().trim());
        runningFreeData.setConsumeTime(timeTV.getText().toString().trim());
        runningFreeData.setStartTime(startTime);
        params.put("stype", "1");
        // The distance text is in kilometres and is multiplied by 1000 to send metres, while
        // consumeTime below sends the raw milliseconds rather than the formatted time text stored
        // in RunningFreeData.
        params.put("distance", String.valueOf(Double.valueOf(runningFreeData.getDistance()) * 1000));
        params.put("consumeTime", String.valueOf(totalTime));
        params.put("stepNum", runningFreeData.getStepNum());
        params.put("consumeCalorie", runningFreeData.getConsumeCalorie());
        HttpRequestManager.finishRun(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity entity) {
                // On errCode 0 the end time is set and the run summary is passed to
                // TrackQueryActivity under the extra key runningFreeData before this screen
                // finishes; onDestroy then stops the trace.
                if (entity.getErrCode() == 0) {
                    runningFreeData.setEndTime(System.currentTimeMillis());
                    startActivity(new Intent(TracingActivity1.this, TrackQueryActivity.class).putExtra("runningFreeData", runningFreeData));
                    finish();
                } else {
                    // A non-zero errCode makes the run endable again and shows the server's
                    // message in a tips dialog, whose camera button leads to the exit
                    // confirmation.
                    isEnding = false;
                    showTipsDialog(entity.getErrMsg());
                }
            }

            // On a request error a short message is shown, and the run can be ended again.
            @Override
            public void onError(Request request, Exception e) {
                isEnding = false;
                Toast.makeText(TracingActivity1.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The column listener does nothing, and the camera listener opens the exit confirmation with
     * the given content as the tip text.
     */
    private void showTipsDialog(String content) {
        new RunningTipsDialog(this).builder().setColumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).setCameraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        }).setTipsContent(content).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the activity lifecycle through mapUtil in onResume and onPause.
        mapUtil.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: clear the map, stop polling, release the ready sound, and stop the trace
        // only if it started. The trace listener is detached first, so no trace callback reaches
        // this finishing activity.
        super.onDestroy();
        mapUtil.clear();
        stopRealTimeLoc();
        if (null != musicMediaPlayer) {
            musicMediaPlayer.release();
            musicMediaPlayer = null;
        }
        if (isTraceStarted) {
            mClient.setOnTraceListener(null);
            mClient.stopTrace(mTrace, null);
        }
        if (handler != null) {
            // Clears the clock ticks and any pending startTrace retry along with the polling
            // runnable.
            handler.removeCallbacksAndMessages(null);
        }
        GlobalVariable.setGpsStatusChangedListener(null);
        // Resets the global current-music id to -1 and sends a local broadcast asking music
        // playback to pause.
        GlobalVariable.CURR_MUSIC_ID = -1;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PAUSE"));
    }

    /**
     * 实时定位任务
     */
    class RealTimeLocRunnable implements Runnable {
        /**
         * The interval is in seconds and is turned into milliseconds for postDelayed; while
         * isRealTimeRunning is true, each run polls once and queues itself again.
         */
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            if (isRealTimeRunning) {
                getCurrentLocation(entityListener, trackListener);
                handler.postDelayed(this, interval * 1000);
            }
        }

    }

    /**
     * Stays null until getWay succeeds; request errors are ignored, so drawPathLine keeps its
     * defaults.
     */
    private WayWrapper.DefaultRunTypeEntity musicTypeEntity;

    private void getWayInfo() {
        HttpRequestManager.getWay(this, new OkHttpClientManager.RequestResultCallback<WayWrapper>() {
            @Override
            public void onResponse(WayWrapper wrapper) {
                // Only errCode 0 sets the run type; any other code leaves the previous value.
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
        // The back key opens the exit confirmation instead of finishing; returning true stops the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel only closes the dialog. Confirm finishes without uploading anything, so the run's
     * totals are discarded, as the dialog text warns.
     */
    private void showExitDialog() {
        new AlertButtonDialog(TracingActivity1.this).builder().setTitle("提示").setMsg("退出后数据将被清空,确定退出本次运动？")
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
    }

    /**
     * Staggers the dashboard entrance: speed at once, time at 300 ms, calories at 600, distance at
     * 1000, the second metric row at 1400, the music button at 1800 and the map button at 2400.
     */
    private void doAnim() {
        speedBgFL.post(new Runnable() {
            @Override
            public void run() {
                translationAndShow(speedBgFL, speedRootLL);
            }
        });

        timeBgFL.postDelayed(new Runnable() {
            @Override
            public void run() {
                translationAndShow(timeBgFL, timeRootLL);
            }
        }, 300);
        caloriBgFL.postDelayed(new Runnable() {
            @Override
            public void run() {
                translationAndShow(caloriBgFL, caloriRootLL);
            }
        }, 600);
        distanceLL.postDelayed(new Runnable() {
            @Override
            public void run() {
                downShowAnim(distanceLL);
            }
        }, 1000);
        dpmLL.postDelayed(new Runnable() {
            @Override
            public void run() {
                downShowAnim(dpmLL);
            }
        }, 1400);
        musicPlayIV.postDelayed(new Runnable() {
            @Override
            public void run() {
                alphaAndScale(musicPlayIV);
            }
        }, 1800);
        mapIV.postDelayed(new Runnable() {
            @Override
            public void run() {
                alphaAndScale(mapIV);
            }
        }, 2400);
    }

    /**
     * Scales the view from 0 to 1 on both axes together over 500 ms and makes it visible as the
     * animation starts.
     */
    private void alphaAndScale(final View v) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator sxAnim = ObjectAnimator.ofFloat(v, "scaleX", new float[]{
                0, 1
        });
        ObjectAnimator syAnim = ObjectAnimator.ofFloat(v, "scaleY", new float[]{
                0, 1
        });
        set.setDuration(500);
        set.play(sxAnim).with(syAnim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
     * values: at density 3.0, 120 dp gives 360.5, which becomes 360.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Slides the background in from its own width to the left, then, when that ends, reveals the
     * content view with downShowAnim, so each metric tile appears in two stages.
     */
    private void translationAndShow(final View materV, final View clientV) {
        Animator translationAnim = ObjectAnimator.ofFloat(materV, "translationX", new float[]{
                -materV.getMeasuredWidth(), 0
        });
        translationAnim.setDuration(600);
        translationAnim.setInterpolator(new Interpolator() {
            // With factor 0.4, input 0 gives sin(−π/2) + 1 = 0, and input 1 gives 2^−10 ×
            // sin(4.5π) + 1 ≈ 1.001, so the slide starts exactly off-screen and ends a hair past
            // its target.
            @Override
            public float getInterpolation(float input) {
                // damped sine curve giving an elastic overshoot
                return (float) (Math.pow(2, -10 * input)
                        * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
            }
        });
        translationAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                materV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The content reveal starts only after the background slide ends, so the content
                // never appears over an empty slot.
                downShowAnim(clientV);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        translationAnim.start();
    }

    /**
     * Moves the view up from one view height below while fading it from transparent to opaque,
     * both over 400 ms, and makes it visible as the animation starts.
     */
    private void downShowAnim(final View clientV) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(clientV, "translationY", new float[]{
                clientV.getMeasuredHeight(), 0
        });
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(clientV, "alpha", new float[]{
                0f, 1f
        });
        set.setDuration(400);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                clientV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.play(translationAnim).with(alphaAnim);
        set.start();
    }
}
