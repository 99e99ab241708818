/*
 * Tracks a run along a route of beacon checkpoints drawn over a route image, and shows time,
 * steps, distance, calories and heart rate. Beacon ranging results go through the handler, which
 * accepts only the next checkpoint in the current direction and then calls updateDataForView to
 * add that segment's distance and calories. A one-second timer message advances elapsed time and
 * samples the global GPS position. Step callbacks add an estimated distance on top of the
 * checkpoint total until the next checkpoint replaces it. Once 1600 m is reached by checkpoints or
 * by GPS, an MRT analysis is requested; ending the run uploads the totals and opens the result
 * screen.
 */
package com.norlevex.wistomapp.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Pausing, resuming and the upload guards all go through shared fields, which are read and written
 * from the main-thread handler, the click handlers and the sensor and network callbacks.
 */
public class MusicRunningActivity1 extends BaseFragmentActivity implements
        View.OnClickListener {

	private WayWrapper.WaysEntity wayData;
	/**
	 * Keyed by device id, which the handler compares with the scanned "major|minor" string; each
	 * entry's index gives its order along the route.
	 */
	private Map<String,WayWrapper.DeviceEntity> deviceInfoEntities;
	/**
	 * Marker size in pixels; onCreate subtracts half the width and the full height from the
	 * margins, so a marker's bottom centre lands on the device's relative position.
	 */
	private int positionWidth = 104;
	private int positionHeight = 76;
	private TextView timeTV;
	private TextView stepsTV;
	private TextView distanceTV;
	private TextView heartRateTV;
	private TextView costCalorieTV;
	private ImageView wayMapIV;
	private FrameLayout positionRL;
	private ImageView screenOnIV;
	private ImageView screenOffIV;
	private ImageView musicPlayIV;
	private ImageView runningStopIV;

	private RelativeLayout lableOneRL;
	private LinearLayout lableTwoLL;

	private BluetoothAdapter mBluetoothAdapter;
	private MinewBeaconManager mMinewBeaconManager;
	private static final int MESSAGE_TIME = 0;
	private static final int MESSAGE_SCANNING = 4;
	/**
	 * Map key of the checkpoint the runner is at; null until the first recognised beacon.
	 */
	private String lastBeacon;
	private WayWrapper.DeviceEntity lastDeviceInfoEntity;
	/**
	 * Metres confirmed by checkpoint segments; step estimates are kept apart in tempSteps.
	 */
	private double totalDistance = 0;
	private long totalTime = 0;
	private double totalCalorie = 0;
	private long totalSteps = 0;
	private double tempDistance = 0;
	/**
	 * Steps since the last accepted checkpoint; updateDataForView folds them into totalSteps and
	 * resets this to 0.
	 */
	private long tempSteps = 0;
	/**
	 * Cleared by the stop button and onDestroy; while false the timer stops rescheduling and steps
	 * are ignored.
	 */
	private boolean isStart = true;
	/**
	 * Calories per kilogram per kilometre: 60 kg over 1 km gives 60 × 1 × 0.4932 = 29.59.
	 */
	private float calorieCoefficient = 0.4932f;
	/**
	 * Direction of travel: true expects the next checkpoint index to be one higher, false one
	 * lower.
	 */
	private boolean isOrder = true;
	/**
	 * GPS anchor point that the next sample is measured from.
	 */
	private LatLng lastLocation;
	private boolean lastSampleJumped = false;
	private Vo2MRTWrapper vo2MRTWrapper;
	private StepUtil stepUtil;
	private TTSController ttsController;

	private TrackerManager trackerManager;
	/**
	 * Keeps a running mean: with a mean of 100 over 2 samples, a reading of 130 gives (100 × 2 +
	 * 130) / 3 = 110.
	 */
	private HeartRateValueListener valueListener = new HeartRateValueListener() {
		@Override
		public void onRTHeartRate(RTHeartRate rtHeartRate) {
			heartCount++;
			heartPre = (heartPre * (heartCount - 1) + rtHeartRate.getHeartRate())
					/ heartCount;
			heartRateTV.setText(String.valueOf(rtHeartRate.getHeartRate()));
		}
	};
	private long heartCount = 0;
	private double heartPre = 0;

	/**
	 * Created with the activity on the main thread, so timer and beacon messages are handled there
	 * and may update views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_TIME:
				// While paused the chain of delayed messages ends here; the continue button starts
				// a new one.
				if(isStart){
					// Runs before totalTime grows, so the first tick sees 0 and sets the GPS
					// anchor.
					checkGPSDistance();
					handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000);
					totalTime = totalTime+1000;
					timeTV.setText(DisplayUtil.countDown2Time(totalTime));
				}
				break;
			case MESSAGE_SCANNING:
				// With no checkpoints on the route, beacon messages are dropped.
				if (deviceInfoEntities == null
						|| deviceInfoEntities.size() <= 0)
					break;
				MinewBeacon minewBeacon = (MinewBeacon) msg.obj;
				String major = minewBeacon
						.getBeaconValue(
								BeaconValueIndex.MinewBeaconValueIndex_Major)
						.getStringValue();
				String minor = minewBeacon
						.getBeaconValue(
								BeaconValueIndex.MinewBeaconValueIndex_Minor)
						.getStringValue();
				minewBeacon
						.getBeaconValue(
								BeaconValueIndex.MinewBeaconValueIndex_RSSI)
						.getIntValue();

				// Must match the format of the device ids used as map keys.
				String thisBeacon = major + "|" + minor;
				if (deviceInfoEntities.containsKey(thisBeacon)) {
					WayWrapper.DeviceEntity thisBeanEntity = deviceInfoEntities
							.get(thisBeacon);

					// Any recognised checkpoint can start the run; if it is an end point, the
					// direction is set to lead away from it, otherwise isOrder keeps its value.
					if (lastBeacon == null || lastBeacon.equals("")) {
						if (thisBeanEntity.getIndex() == 0) {
							isOrder = true;
						} else if (thisBeanEntity.getIndex() == deviceInfoEntities
								.size() - 1) {
							isOrder = false;
						}
						lastDeviceInfoEntity = thisBeanEntity;
						totalDistance = tempDistance;
						((ImageView) positionRL.findViewById(thisBeanEntity
								.getId()))
								.setImageResource(R.mipmap.icon_way_position_now);
						lastBeacon = thisBeacon;
					} else {
						// Repeated sightings of the current checkpoint change nothing.
						if (lastBeacon.equals(thisBeacon)) {
							break;
						} else {
							// The previous checkpoint, which updateDataForView reads.
							lastDeviceInfoEntity = deviceInfoEntities
									.get(lastBeacon);
							// Only the neighbour in the current direction is accepted: from index
							// 2 going up, only 3 counts; a beacon at 4 is dropped and lastBeacon
							// stays on 2.
							if (isOrder) {
								if (lastDeviceInfoEntity.getIndex() + 1 != thisBeanEntity
										.getIndex()) {
									break;
								}
							} else {
								if (lastDeviceInfoEntity.getIndex() - 1 != thisBeanEntity
										.getIndex()) {
									break;
								}
							}
							// Reaching an end reverses the direction; on a five-point route,
							// arriving at index 4 makes 3 the next accepted point.
							if (thisBeanEntity.getIndex() == 0) {
								isOrder = true;
							} else if (thisBeanEntity.getIndex() == deviceInfoEntities
									.size() - 1) {
								isOrder = false;
							}
							// Must run before lastBeacon moves on, because it reads
							// lastDeviceInfoEntity as the segment's start.
							updateDataForView(thisBeanEntity);

							((ImageView) positionRL
									.findViewById(lastDeviceInfoEntity.getId()))
									.setImageResource(R.mipmap.icon_way_position);
							((ImageView) positionRL.findViewById(thisBeanEntity
									.getId()))
									.setImageResource(R.mipmap.icon_way_position_now);

							lastBeacon = thisBeacon;
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Sorts by RSSI in descending order, so the strongest signal comes first: -60 sorts before
	 * -80.
	 */
	private Comparator beanconComp = new Comparator<MinewBeacon>() {

		@Override
		public int compare(MinewBeacon lhs, MinewBeacon rhs) {
			float x = lhs.getBeaconValue(
					BeaconValueIndex.MinewBeaconValueIndex_RSSI)
					.getFloatValue();
			float y = rhs.getBeaconValue(
					BeaconValueIndex.MinewBeaconValueIndex_RSSI)
					.getFloatValue();
			if (x < y) {
				return 1;
			} else if (x == y) {
				return 0;
			} else {
				return -1;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_running);
		ttsController = TTSController.getInstance(MusicRunningActivity1.this);
		ttsController.init();

		// The launching intent must carry a serializable "wayData" extra.
		wayData = (WayWrapper.WaysEntity) getIntent().getExtras()
				.getSerializable("wayData");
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

		deviceInfoEntities = new HashMap<String, WayWrapper.DeviceEntity>();
		Glide.with(this).load(wayData.getWayImg())
				.into(wayMapIV);
		int screenHeight = DisplayUtil.getScreenHeight(MusicRunningActivity1.this);
		int screenWidth = DisplayUtil.getScreenWidth(MusicRunningActivity1.this);
		// Each marker's view id is the device's id, which the handler later uses with findViewById
		// to swap the highlighted icon.
		for (WayWrapper.DeviceEntity deviceInfoEntity : wayData.getDevices()) {
			ImageView temp = new ImageView(MusicRunningActivity1.this);
			temp.setId(deviceInfoEntity.getId());
			temp.setImageResource(R.mipmap.icon_way_position);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					positionWidth, positionHeight);
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			// Example: a screen 1080 wide with posX 0.5 gives a left margin of 540 - 52 = 488.
			layoutParams.setMargins(
					(int) (screenWidth * deviceInfoEntity
							.getPosX())
							- positionWidth / 2,
					(int) (screenHeight * deviceInfoEntity
							.getPosY())
							- positionHeight, 0, 0);
			temp.setLayoutParams(layoutParams);
			positionRL.addView(temp);
			deviceInfoEntities.put(deviceInfoEntity.getDeviceId(),
					deviceInfoEntity);
		}
		// Must be set before startScanBeacons, which does nothing with the scanner while it is
		// null.
		mMinewBeaconManager = MinewBeaconManager
				.getInstance(MusicRunningActivity1.this);
		startScanBeacons();
		// Starts the one-second timer chain.
		handler.sendEmptyMessage(MESSAGE_TIME);
		lableOneRL = (RelativeLayout) findViewById(R.id.music_running_lable1);
		lableTwoLL = (LinearLayout) findViewById(R.id.music_running_lable2);
		musicPlayIV = (ImageView) findViewById(R.id.music_running_music_bt);
		musicPlayIV.setOnClickListener(this);
		findViewById(R.id.music_running_continue).setOnClickListener(this);
		findViewById(R.id.music_running_end).setOnClickListener(this);
		// 计步器监听
		stepUtil = StepUtil.getIns(MusicRunningActivity1.this);
		// Each callback counts one step and ignores the passed value. At 1.4 m per step, 500 steps
		// add 0.7 km to the shown distance; for 60 kg this adds 60 × 0.7 × 0.4932 = 20.71 kcal to
		// totalCalorie.
		stepUtil._get_step(new StepUtil.StepListener() {
			@Override
			public void get_step(int step) {
				if (isStart) {
					tempSteps++;
					long stepLong = totalSteps + tempSteps;
					stepsTV.setText(String.valueOf(stepLong));
					double distance = tempSteps * 1.4f / 1000f;
					distanceTV.setText(DisplayUtil
							.getDiceNumberString(totalDistance / 1000 + distance, 3));
					double costCalorie = (GlobalVariable.userInfoEntity
							.getWeight() * distance) * calorieCoefficient;
					costCalorieTV.setText(DisplayUtil.getDiceNumberString(
							costCalorie + totalCalorie, 2));
				}
			}
		});

		trackerManager = TrackerManager.getInstance();
		// Heart rate is switched on only if the tracker's channel is already open when the screen
		// is created.
		if (trackerManager.getConnectState() >= BleController.STATE_CHANNEL_OPEN) {
			trackerManager.setHearRateSwitch(1);
			trackerManager.setHeartRateValueListener(valueListener);
		}
		if (ttsController != null) {
			ttsController.playText("欢迎来到"+wayData.getWayName()+",请在运动点标亮起后开始运动");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_running_music_bt:
			startActivity(new Intent(MusicRunningActivity1.this,
					MusicActivity.class));
			break;
		// The off icon brings back and enables the music, stop and on icons; the on icon hides and
		// disables all three, leaving only the off icon to undo it.
		case R.id.music_running_screen_off:
			musicPlayIV.setVisibility(View.VISIBLE);
			runningStopIV.setVisibility(View.VISIBLE);
			screenOnIV.setVisibility(View.VISIBLE);
			screenOffIV.setVisibility(View.INVISIBLE);

			musicPlayIV.setEnabled(true);
			runningStopIV.setEnabled(true);
			screenOnIV.setEnabled(true);
			screenOffIV.setEnabled(false);
			break;
		case R.id.music_running_screen_on:
			musicPlayIV.setVisibility(View.INVISIBLE);
			runningStopIV.setVisibility(View.INVISIBLE);
			screenOnIV.setVisibility(View.INVISIBLE);
			screenOffIV.setVisibility(View.VISIBLE);

			musicPlayIV.setEnabled(false);
			runningStopIV.setEnabled(false);
			screenOnIV.setEnabled(false);
			screenOffIV.setEnabled(true);
			break;
		// mBluetoothAdapter is set by startScanBeacons. Pending timer messages are removed first,
		// so only one timer chain runs.
		case R.id.music_running_continue:
			isStart = true;
			if (mBluetoothAdapter.isEnabled() && mMinewBeaconManager != null) 
	        	mMinewBeaconManager.startScan();
			handler.removeMessages(MESSAGE_TIME);
			handler.sendEmptyMessage(MESSAGE_TIME);
			lableOneRL.setVisibility(View.VISIBLE);
			lableTwoLL.setVisibility(View.GONE);
			break;
		case R.id.music_running_end:
			finishThisSports();
			break;
		// Pauses without resetting any totals. The timer stops at its next tick, and beacon
		// scanning stops only if Bluetooth is on.
		case R.id.music_running_stop:
			isStart = false;
			if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn ) 
	        	mMinewBeaconManager.stopScan();
			lableOneRL.setVisibility(View.GONE);
			lableTwoLL.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStart = false;
		handler.removeCallbacksAndMessages(null);
		if (mMinewBeaconManager != null && mMinewBeaconManager.checkBluetoothState() == BluetoothState.BluetoothStatePowerOn) {
			mMinewBeaconManager.stopScan();
		}
		if (mMinewBeaconManager != null) {
			mMinewBeaconManager.setDeviceManagerDelegateListener(null);
		}
		if(ttsController!=null){
			ttsController.destroy();
			ttsController = null;
		}
		if(trackerManager!=null){
			trackerManager.setHearRateSwitch(0);
			trackerManager.setHeartRateValueListener(null);
		}
	}

	/**
	 * 启动扫描iBeacon
	 */
	private void startScanBeacons() {
		// Scanning starts only if Bluetooth is on, but the listener is always registered, so
		// results arrive once the continue button starts a scan.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mMinewBeaconManager != null) {
			if (mBluetoothAdapter.isEnabled())
				mMinewBeaconManager.startScan();
			mMinewBeaconManager
					.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {

						@Override
						public void onAppearBeacons(List<MinewBeacon> appearedBeacons) {
						}

						@Override
						public void onDisappearBeacons(List<MinewBeacon> disappearedBeacons) {
						}

						@Override
						public void onRangeBeacons(List<MinewBeacon> beancons) {
							if (beancons != null && beancons.size() > 0) {
								Collections.sort(beancons, beanconComp);
								String lastBeanconName = "";
								for (MinewBeacon beancon : beancons) {
									String name = beancon
											.getBeaconValue(
													BeaconValueIndex.MinewBeaconValueIndex_Name)
											.getStringValue();
									if (name.toLowerCase().startsWith("norlevex_")
											|| name.toLowerCase().startsWith(
													"minibeacon_")) {
										Message message = Message.obtain();
										message.what = MESSAGE_SCANNING;
										message.obj = beancon;
										handler.sendMessage(message);
										if (!lastBeanconName.equals(name)) {
											break;
										} else {
											lastBeanconName = name;
										}
									}

								}
							}
						}

						@Override
						public void onUpdateState(BluetoothState state) {
							switch (state) {
							case BluetoothStatePowerOn:
								Toast.makeText(getApplicationContext(),
										"BluetoothStatePowerOn",
										Toast.LENGTH_SHORT).show();
								break;
							case BluetoothStatePowerOff:
								Toast.makeText(getApplicationContext(),
										"BluetoothStatePowerOff",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					});
		}
	}

	/**
	 * Beacon序列变换后更新界面
	 */
	private void updateDataForView(WayWrapper.DeviceEntity thisBeanEntity) {
		// Both the new and previous checkpoints are needed to pick the segment length.
		if (thisBeanEntity == null || lastDeviceInfoEntity == null) {
			return;
		}
		double preDistance = 0;
		// Each checkpoint's preDistance is measured from the checkpoint below it. Going up from 2
		// to 3 adds device 3's value, and going down from 3 to 2 adds device 3's value too.
		if (thisBeanEntity.getIndex() - lastDeviceInfoEntity.getIndex() > 0) {
			preDistance = thisBeanEntity.getPreDistance();
		} else {
			preDistance = lastDeviceInfoEntity.getPreDistance();
		}
		tempDistance = 0;
		// Reads back the total the step listener last displayed, so stepsTV must hold a plain
		// integer here.
		totalSteps = Long.valueOf(stepsTV.getText().toString().trim());
		tempSteps = 0;
		// The step estimate is dropped and replaced by the measured segment; the shown distance
		// becomes totalDistance only.
		totalDistance = totalDistance + preDistance;
		// Example: 60 kg over 200 m gives 60 × 200 × 0.4932 / 1000 = 5.9184, rounded to 5.92
		// before it is added.
		double costCalorie = (GlobalVariable.userInfoEntity.getWeight() * preDistance)
				* calorieCoefficient / 1000;
		BigDecimal bigDecimal = new BigDecimal(costCalorie).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		totalCalorie = totalCalorie + bigDecimal.doubleValue();
		costCalorieTV.setText(new BigDecimal(totalCalorie).setScale(2,
				BigDecimal.ROUND_HALF_UP).toString());
		distanceTV
				.setText(DisplayUtil.getDiceNumberString(totalDistance / 1000, 3));
		if (ttsController != null) {
			ttsController.playText( "您已经跑了"+(int)totalDistance+"米");
		}
		// Checkpoints with trigger 1 also upload a lap using the values now on screen.
		if (thisBeanEntity.getTrigger() == 1) {
			Map<String, String> requestParems = new HashMap<String, String>();
			requestParems.put("stype", "2");
			requestParems.put("wayId",
					String.valueOf(wayData.getWayId()));
			requestParems.put("distance",
					String.valueOf(Double.valueOf(distanceTV.getText().toString().trim())*1000));
			requestParems.put("consumeTime",  String.valueOf(totalTime));
			requestParems.put("stepPace", "0");
			requestParems.put("stepNum", stepsTV.getText().toString().trim());
			requestParems.put("speed", "0");
			requestParems.put("consumeCalorie",
					DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV
							.getText().toString().trim()), 2));

			finishThisCircle(requestParems);
		}
		// isCommited is set while a request is out and stays set after a successful response, so
		// the analysis is requested again on later segments only after a failure.
		if (totalDistance >= 1600&&!isCommited) {
			commitV2O();
		}
	}

	private boolean isEnding = false;

	/**
	 * All values are read from the displayed texts. On success the result screen gets the route,
	 * the totals and any MRT result, and result code 3 is set before finishing.
	 */
	private void finishThisSports() {
		// One finish upload at a time: taps while it is out send nothing, and a failure lets
		// the run be ended again.
		if (isEnding) return;
		isEnding = true;
		final Map<String, String> requestParems = new HashMap<String, String>();
		requestParems.put("stype", "2");
		requestParems.put("wayId",
				String.valueOf(wayData.getWayId()));
		requestParems.put("distance",
				String.valueOf(Double.valueOf(distanceTV.getText().toString().trim())*1000));
		requestParems.put("consumeTime", String.valueOf(totalTime));
		requestParems.put("stepPace", "0");
		requestParems.put("stepNum", stepsTV.getText().toString().trim());
		requestParems.put("speed", "0");
		requestParems.put(
				"consumeCalorie",
				DisplayUtil.getDiceNumberString(Double.valueOf(costCalorieTV
						.getText().toString().trim()), 2));
		HttpRequestManager.finishRun(MusicRunningActivity1.this,
				requestParems, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity result) {
						if (result.getErrCode() == 0) {
							Intent intent = new Intent(
									MusicRunningActivity1.this,
									WayResultActivity.class);
							RunResultEntity runResultEntity = new RunResultEntity();
							runResultEntity.setTimes(requestParems
									.get("consumeTime"));
							runResultEntity.setCalories(requestParems
									.get("consumeCalorie"));
							runResultEntity.setDistance(requestParems
									.get("distance"));
							runResultEntity.setSteps(requestParems
									.get("stepNum"));
							// Heart rate is included only if at least one reading arrived.
							if(heartPre>0)
							{
								runResultEntity.setHeartRate(DisplayUtil.getDiceNumberString(heartPre, 0));
							}
							intent.putExtra("wayData", wayData);
							intent.putExtra("runResultEntity", runResultEntity);
							if (vo2MRTWrapper != null) {
								intent.putExtra("vo2MRTWrapper", vo2MRTWrapper);
							}
							startActivity(intent);
							setResult(3);
							finish();
						} else {
							isEnding = false;
							Toast.makeText(MusicRunningActivity1.this,
									result.getErrMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onError(Request request, Exception e) {
						isEnding = false;
						Toast.makeText(MusicRunningActivity1.this,
								"网络可能有点问题~", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * A successful response is ignored; on error the same parameters are sent again after 3
	 * seconds, with no limit on attempts.
	 */
	private void finishThisCircle(final Map<String, String> requestParems) {
		HttpRequestManager.finishRunCallBack(MusicRunningActivity1.this,
				requestParems, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity result) {

					}

					@Override
					public void onError(Request request, Exception e) {
						// 失败后重新提交
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finishThisCircle(requestParems);
							}
						}, 3000);
					}
				});
	}

	/**
	 * Samples only when totalTime is a multiple of 3000, on the ticks at 0, 3000, 6000 ms, using
	 * the global latitude and longitude.
	 */
	public void checkGPSDistance() {
		long thisTime = totalTime;
		if (thisTime % (3000) == 0) {
			if (lastLocation == null) {
				lastLocation = new LatLng(GlobalVariable.LATITUDE,GlobalVariable.LONGITUDE);
			} else {
				LatLng loca = new LatLng(GlobalVariable.LATITUDE,GlobalVariable.LONGITUDE);
				double juli = DistanceUtil.getDistance(lastLocation, loca);
				// Only moves from 0.5 m up to 50 m count. Outside that range the anchor point is
				// kept, so the next sample is measured from the last accepted one. A second jump in
				// a row means the runner has really moved, so the anchor then moves to it.
				if (juli >= 0.5 && juli < 50.0) {
					// Example: a 10 m move is added and becomes the new anchor; an 80 m move adds
					// nothing, and a second 80 m move in a row only moves the anchor.
					totalTmepDistance = totalTmepDistance + juli;
					lastLocation = loca;
				} else if (juli >= 50.0 && lastSampleJumped) {
					lastLocation = loca;
				}
				lastSampleJumped = juli >= 50.0;
			}
		}
		// The GPS total is kept apart from totalDistance, so either one reaching 1600 m can start
		// the analysis.
		if (totalTmepDistance >= 1600&&!isCommited) {
			commitV2O();
		}
	}
	private double totalTmepDistance = 0.0;
	private boolean isCommited = false;
	/**
	 * The flag is set before the request, so later timer ticks and checkpoints do not send it
	 * again while it is out. The request uses the elapsed time and mean heart rate at this moment,
	 * and a successful result is passed on to the result screen.
	 */
	private synchronized void commitV2O() {
		isCommited = true;
		HttpRequestManager.analyseMRT(this, totalTime, heartPre, new OkHttpClientManager.RequestResultCallback<Vo2MRTWrapper>() {
			@Override
			public void onResponse(Vo2MRTWrapper result) {
				if (result.getErrCode() == 0) {
					vo2MRTWrapper = result;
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



	/**
	 * 按音乐播放状态更新音乐按钮图标
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalVariable.CURR_MUSIC_ID >= 0) {
			musicPlayIV.setImageResource(R.mipmap.icon_way_music_playing);
		} else {
			musicPlayIV.setImageResource(R.mipmap.icon_way_music);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	new AlertButtonDialog(MusicRunningActivity1.this).builder().setTitle("提示").setMsg("退出后数据将被清空,确定退出本次运动？")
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
	    }else {
	        return super.onKeyDown(keyCode, event);
	    }
	}

}
