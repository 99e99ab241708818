/*
 * Connects a body scale through a scale-type dispatcher, turns analyzed protocol data into
 * listener callbacks, and pushes settings to the scale under command 1001. Protocol type 1 gets
 * time and unit pushed once when its channel opens. Protocol type 2 runs a resend chain on a
 * main-thread handler: time, then unit, then user info. Each setting is resent every 500 ms until
 * its acknowledgement in onOldScaleSettingRespond marks it done in initState. Any connection state
 * change cancels every pending resend.
 */
package com.belnolix.devicelib.scale.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.ScaleRTEntity;
import com.belnolix.devicelib.scale.api.entity.EditUserEntity;
import com.belnolix.devicelib.scale.api.entity.ScaleUser;
import com.belnolix.devicelib.scale.api.interfaces.ScaleInfoCallBack;
import com.belnolix.devicelib.scale.api.interfaces.ScaleNewProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleOldProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleUserInfoCallBack;
import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.scale.protocol.entity.Time;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ScaleManager extends Manager {

	private static final String TAG = "ScaleManager";
	/**
	 * Lazily created shared instance; setScaleManager can replace it.
	 */
	private static ScaleManager scaleManager;

	/**
	 * Delay in milliseconds between resends of a setting that has not yet been acknowledged.
	 */
	private static final long AGAIN_WRITE_TIME = 500;
	private ScaleUser scaleUser;
	/**
	 * Acknowledgement flags keyed by setting code: 1 time, 2 user info, 3 unit, 5 edit user. They
	 * are built by initSettingState when an old-protocol channel opens, and the handler reads them
	 * on every message.
	 */
	private Map<Integer, Boolean> initState = null;
	private ScaleNewProtocolDataListener newScaleDataListener;
	private ScaleOldProtocolDataListener oldScaleDataListener;
	private ScaleUserInfoCallBack scaleUserInfoCallBack;
	private ScaleInfoCallBack scaleInfoCallBack;

	/**
	 * The message's what is a setting code. Each pass sends that setting and re-posts itself after
	 * AGAIN_WRITE_TIME, so the send repeats until initState marks the code true or the queue is
	 * cleared.
	 */
	private Handler settingHangler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// This check stops a message that was queued before its acknowledgement arrived,
			// instead of letting it send again.
			Boolean isOk = initState.get(msg.what);
			if (isOk != null && isOk) {
				// 已经设置成功，无需重发
				LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "命令已经设置成功，无需重发  key==" + msg.what);
				return;
			}
			switch (msg.what) {
			case 1:
				// 设置时间
				setUTC();
				settingHangler.sendEmptyMessageDelayed(1, AGAIN_WRITE_TIME);
				break;
			case 2:
				// Wraps the connected user as the single entry of the list that synUserInfo
				// requires.
				BUserInfo userInfo = new BUserInfo(scaleUser.getHeight(), scaleUser.getAge(), scaleUser.getSex());
				userInfo.setId(scaleUser.getId());
				List<BUserInfo> list = new ArrayList<BUserInfo>();
				list.add(userInfo);
				synUserInfo(list);
				settingHangler.sendEmptyMessageDelayed(2, AGAIN_WRITE_TIME);
				break;
			case 3:
				setUnit(scaleUser.getUnit());
				settingHangler.sendEmptyMessageDelayed(3, AGAIN_WRITE_TIME);
				break;
			case 5:
				// Edits the user carried in msg.obj at position 2. A new message copies what and
				// obj because the one being handled is still owned by the looper during dispatch.
				editUserInfo((BUserInfo) msg.obj, 2);
				Message message = settingHangler.obtainMessage();
				message.obj = msg.obj;
				message.what = msg.what;
				settingHangler.sendMessageDelayed(message, AGAIN_WRITE_TIME);
				break;
			default:
				break;
			}

		}
	};

	private ScaleManager(Dispatcher dispatcher) {
		super(dispatcher);
	}

	public static ScaleManager getInstance() {
		if (scaleManager == null) {
			Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Scale);
			scaleManager = new ScaleManager(dispatcher);
		}
		return scaleManager;
	}

	@Override
	public boolean connectDevice(BaseDevice device) {
		// Default user for connections made without user info.
		scaleUser = new ScaleUser();
		return connectDevice(device, scaleUser);
	}

	@Override
	public boolean connectDevice(BaseDevice device, BaseUserInfo user) {
		// Any other user type is copied into a new ScaleUser through initData, but the superclass
		// still receives the original object.
		if (user instanceof ScaleUser) {
			scaleUser = (ScaleUser) user;
		} else {
			scaleUser = new ScaleUser();
			scaleUser.initData(user);
		}
		return super.connectDevice(device, user);
	}

	private void initSettingState() {
		initState = new HashMap<Integer, Boolean>();
		initState.put(1, false);
		initState.put(2, false);
		initState.put(3, false);
		initState.put(5, false);
	}

	/**
	 * Pushes the value from TimeUtils.getLocalUTC as setting key 1, and always returns true.
	 */
	private boolean setUTC() {
		long timeS = TimeUtils.getLocalUTC();
		LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "设置秤的时间");
		pushAPPDataToAnalyzer(1001, 1, Long.valueOf(timeS));
		return true;
	}

	private boolean synUserInfo(List<BUserInfo> userList) {
		LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步的用户信息--" + userList.toString());
		// An empty list, or one whose first entry is null, returns false and pushes nothing.
		if (userList.size() > 0 && userList.get(0) != null) {
			Log.i(TAG, "同步的用户信息--" + userList.toString());
			pushAPPDataToAnalyzer(1001, 2, userList);
			return true;
		}
		return false;
	}

	public boolean setUnit(int unit) {
		LogUtils.i(TAG, "设置单位--" + unit);
		// Unit codes 0 to 3 inclusive are accepted; for example, 4 is rejected with false and
		// nothing is sent.
		if (unit < 0 || unit > 3) {
			LogUtils.e(TAG, BleConstanst.SDK_PROTOCOL, "单位不正确，请确认unit的值");
			return false;
		}
		pushAPPDataToAnalyzer(1001, 3, Integer.valueOf(unit));
		return true;
	}

	public boolean editUserInfo(BUserInfo user, int position) {
		// Position must be 0, 1 or 2, so a null user or a position of 3 returns false.
		if (user == null || position > 2 || position < 0) {
			return false;
		}
		EditUserEntity editUserEntity = new EditUserEntity(user, position);
		pushAPPDataToAnalyzer(1001, 5, editUserEntity);
		return true;
	}

	public boolean requestHistory() {
		// Protocol type 2 scales send history on their own, so this returns false without sending;
		// any other type pushes key 41.
		if (getProtocolType() == 2) {
			LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "旧协议秤，历史数据，被动监听");
			return false;
		} else {
			pushAPPDataToAnalyzer(1001, 41, null);
		}
		return true;
	}

	public boolean setWeightModel(int flag) {
		// As with history, type 2 returns false; any other type pushes the flag under key 40.
		if (getProtocolType() == 2) {
			LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "旧协议秤，无模式设定");
			return false;
		} else {
			pushAPPDataToAnalyzer(1001, 40, Integer.valueOf(flag));
		}
		return true;
	}

	/**
	 * Replaces the instance returned by getInstance; setting null makes the next getInstance build
	 * a fresh one.
	 */
	public static void setScaleManager(ScaleManager scaleManager) {
		ScaleManager.scaleManager = scaleManager;
	}

	public void setNewScaleDataListener(ScaleNewProtocolDataListener newScaleDataListener) {
		this.newScaleDataListener = newScaleDataListener;
	}

	public void setOldScaleDataListener(ScaleOldProtocolDataListener oldScaleDataListener) {
		this.oldScaleDataListener = oldScaleDataListener;
	}

	public void setScaleUserInfoCallBack(ScaleUserInfoCallBack deviceUserInfoCallBack) {
		this.scaleUserInfoCallBack = deviceUserInfoCallBack;
	}

	public void setScaleInfoCallBack(ScaleInfoCallBack mScaleInfoCallBack) {
		this.scaleInfoCallBack = mScaleInfoCallBack;
	}

	@Override
	public void onAnalyzedData(int type, int key, Object value) {
		// Routes by type: 6 is new-protocol weight, 1002 is old-protocol data, and 1003 is
		// old-protocol setting acknowledgements. Other types are ignored.
		switch (type) {
		case 6: // 新协议秤数据
			onNewScaleWeight(key, value);
			break;
		case 1002:
			onOldScaleData(key, value);
			break;
		case 1003:
			onOldScaleSettingRespond(key, value);
			break;
		default:
			break;
		}
	}

	@Override
	public void onOpenSuccessChannel(String channelKey) {
		// Type 1 sends time and unit once, with no retry. Type 2 clears pending messages, resets
		// every flag to false, and starts the chain with time after 600 ms.
		switch (getProtocolType()) {
		case 1:
			LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "新协议通道成功-----");
			// 新协议直接同步时间和单位
			setUTC();
			setUnit(scaleUser.getUnit());
			break;
		case 2:
			LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "旧协议通道成功-----");
			// 写操作开通道成功后再进行同步
			settingHangler.removeCallbacksAndMessages(null);
			initSettingState();
			settingHangler.sendEmptyMessageDelayed(1, 600);
			break;
		default:
			break;
		}
	}

	private boolean checkWriteChannelOpen() {
		return isOpenChannel("ID_FC00_FC22");
	}

	private void onOldScaleData(int key, Object value) {
		switch (key) {
		case 2:// 稳定体重数据
			// For key 2 the value must be a Float, or this cast throws.
			Float mWeight = (Float) value;
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的稳定体重==" + mWeight);
			if (oldScaleDataListener != null) {
				oldScaleDataListener.onStableWeightData(getDeviceAddress(), mWeight.floatValue());
			}
			break;
		case 3: // 解析好的脂肪数据
			BUserFatInfo fatInfo = (BUserFatInfo) value;
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的脂肪数据==" + value.toString());
			if (oldScaleDataListener != null) {
				oldScaleDataListener.onFatDataChange(getDeviceAddress(), fatInfo);
			}
			break;
		case 4: // 解析好的设备信息
			ScaleInfo scaleInfo = (ScaleInfo) value;
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的设备信息==" + value.toString() + "-------");
			if (scaleInfoCallBack != null) {
				scaleInfoCallBack.onSucess(scaleInfo);
			}
			break;
		case 5: // 解析好的用户信息
			// Unchecked cast; the value for key 5 is a list of users reported by the scale.
			List<BUserInfo> userBeans = (List<BUserInfo>) value;
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的用户信息==" + value.toString());
			if (userBeans != null && userBeans.size() > 0) {
				BUserInfo user = userBeans.get(0);
				LogUtils.i(TAG, "秤分配好ID后的回调" + "-----onSuccessGetID(mac, user.getId())" + "--mac==" + getDeviceAddress());
				if (scaleUserInfoCallBack != null) {
					scaleUserInfoCallBack.onSucess(userBeans);
					scaleUserInfoCallBack.onSuccessGetID(getDeviceAddress(), user.getId());
				}
				// When the local id is still 0xff, it takes the id the scale reported for the
				// first entry.
				if (scaleUser.getId() == 0xff) {
					scaleUser.setId(user.getId());
				}
				// The first entry is re-tagged with the local id and sent as setting 5. This
				// starts the edit-user resend loop, which runs until the key-5 acknowledgement
				// arrives.
				user.setId(scaleUser.getId());
				Message msg = settingHangler.obtainMessage();
				msg.what = 5;
				msg.obj = user;
				settingHangler.sendMessage(msg);
			}
			break;
		case 6: // 解析好的设备时间
			// Device time is only logged, with no callback.
			Integer time = (Integer) value;
			Time tim = new Time(time.intValue());
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备时间" + tim.toString() + "-------");
			break;
		case 7: // 解析好的历史数据
			BHistoryDataInfo history = (BHistoryDataInfo) value;
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据==" + value.toString());
			if (oldScaleDataListener != null) {
				oldScaleDataListener.onHistoryDataChange(getDeviceAddress(), history);
			}
			break;
		default:
			break;
		}
	}

	private void onOldScaleSettingRespond(int key, Object value) {
		// The acknowledgements drive the old-protocol setup. Time ack 1 marks time done and sends
		// unit (3), and unit ack 3 then sends user info (2). So the order is 1, 3, 2, while acks 2
		// and 5 only end their own loops.
		switch (key) {
		case 1:
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步时间成功");
			initState.put(1, true);
			settingHangler.sendEmptyMessage(3);
			break;
		case 2:
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步用戶信息成功");
			initState.put(2, true);
			break;
		case 3:
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "同步单位成功");
			initState.put(3, true);
			settingHangler.sendEmptyMessage(2);
			break;
		case 5: // 指定用戶信息
			LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "指定用戶信息成功");
			initState.put(5, true);
			break;
		default:
			break;
		}
	}

	private void onNewScaleWeight(int key, Object value) {
		switch (key) {
		case 1: // 体重数据
			ScaleRTEntity scaleRTEntity = (ScaleRTEntity) value;
			if (newScaleDataListener != null) {
				newScaleDataListener.onWeightData(scaleRTEntity);
			}
			LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "新协议秤上传的稳定数据==" + scaleRTEntity);
			break;
		case 2: // 历史数据
			// Raw list whose element type is not checked. An empty list is not forwarded to the
			// listener but is still logged.
			List scaleHistoryEntities = (List) value;
			if (newScaleDataListener != null && scaleHistoryEntities.size() > 0) {
				newScaleDataListener.onHistoryWeightData(scaleHistoryEntities);
			}
			LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "新协议秤上传的历史数据==" + scaleHistoryEntities.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectStateChange(String address, int state) {
		// Cancels every queued setting and resend on any state change. initState keeps its values
		// until the next old-protocol channel open resets it.
		settingHangler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceData(byte[] data, UUID charUUID, String address) {

	}



}
