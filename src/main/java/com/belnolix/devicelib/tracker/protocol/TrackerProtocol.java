/*
 * Routes band traffic between the app and the device over two protocol handlers, a ProtocolManager
 * and an OldTrackerProtocol, picking one on each call from the inherited isNewProtocol(). Heart
 * rate notifications on 2A37 bypass both handlers and are reported directly. On the newer path,
 * every outgoing command first passes an interception gate, which blocks everything except the
 * handshake commands until the device's support info arrives, and then a capability check against
 * that info. Incoming results drive the handshake: a transport version (cmd 5 type 1) triggers
 * requests for support info and the last sync time, and the support reply (cmd 3 type 1) stores
 * the capabilities and opens the gate.
 */
package com.belnolix.devicelib.tracker.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.UUID;

/**
 * <p>手环通信协议</p>
 */
public class TrackerProtocol extends CommonProtocol {

    private static final String TAG = TrackerProtocol.class.getSimpleName();
    private ProtocolManager protocolManager;
    /**
     * Null until the cmd 3 type 1 reply arrives; while it is null, checkDeviceIsSupport lets every
     * command through.
     */
    private DeviceSupportEntity deviceSupport = null;
    private OldTrackerProtocol oldProtocol;

    /**
     * Set to true only when the support info arrives; nothing in this class sets it back to false.
     */
    private boolean isProtocolReady = false;
    /**
     * Gates the data fetch after a version reply; this class only ever assigns it true.
     */
    private boolean isPairedSuccess = true;

    public TrackerProtocol() {
    }

    public TrackerProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack changeCallBack) {
        super(protocolDataCallback, changeCallBack);
    }

    @Override
    public void initProtocol() {
        // Both children receive the controllerOperation reference held at this moment, so it must
        // be set before initProtocol is called.
        protocolManager = new ProtocolManager(this, this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");
        oldProtocol = new OldTrackerProtocol(this, this);
        oldProtocol.setControllerOperation(controllerOperation);
        oldProtocol.initProtocol();
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdId, int type, Object value) {
        // The route is chosen on every call, not fixed at init.
        if (isNewProtocol()) {
            if (isInterceptCommand(cmdId, type)) {
                LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
                return;
            }
            if (!checkDeviceIsSupport(cmdId, type)) {
                LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
                return;
            }
            // The command is forwarded first; the cmd 1 / 0x11 case then also starts the data
            // fetch.
            protocolManager.pushAPPDataToAnalyzer(cmdId, type, value);
            switch (cmdId) {
                case 1:
                    switch (type) {
                        case 0x11:
                            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
                            isPairedSuccess = true;
                            // These requests re-enter this method as cmd 3 keys 0x01 and 0x02,
                            // which checkIsIntercept whitelists, so they pass even before the
                            // protocol is ready.
                            getDeviceoriginalData();
                            break;
                    }
                    break;
            }
        } else {
            // The old path gets commands with no interception or support check.
            oldProtocol.pushAPPDataToAnalyzer(cmdId, type, value);
        }
    }

    @Override
    public void onDataToApp(byte[] datas, UUID gattID, String devModel) {
        // Heart rate is matched on the UUID string, ignoring case, before protocol routing, so it
        // is handled the same on both paths.
        if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(gattID.toString())) {
            // 实时心率
            handleRealTimeHeartRate(devModel, datas);
            return;
        }
        if (isNewProtocol()) {
            protocolManager.onDataToApp(datas, gattID, devModel);
        } else {
            oldProtocol.onDataToApp(datas, gattID, devModel);
        }
    }

    @Override
    public void onAnalyzedData(int cmdId, int type, Object value) {
        // The base class sees each result first; only cmd 3 and cmd 5 get extra local handling.
        super.onAnalyzedData(cmdId, type, value);
        switch (cmdId) {
            case 3:
                onParseRecieveGetRtDataHandle(cmdId, type, value);
                break;
            case 5:
                onParseRecieveVersionHandle(type, value);
                break;
            default:
                break;
        }
    }

    /**
     * <p>实时心率数据处理</p>
     */
    private void handleRealTimeHeartRate(String devModel, byte[] realTimeData) {
        if (null == realTimeData) {
            return;
        }
        // The heart rate is read from the second byte, the one that follows the flags byte in the
        // standard Heart Rate Measurement layout.
        int heartRate = HexUtil.byteArrayToInt(realTimeData[1]);
        RTHeartRate data = new RTHeartRate(devModel, heartRate, TimeUtils.getNowTimeUtc());
        // Reported straight to the app callback as cmd 1, type -1, so onAnalyzedData in this class
        // never sees it.
        protocolDataCallback.onAnalyzedData(1, -1, data);
    }

    /**
     * <p>解析设备返回的手环信息</p>
     */
    private void onParseRecieveGetRtDataHandle(int cmdId, int type, Object value) {
        switch (type) {
            case 1:
                // For type 1 the value is cast to DeviceSupportEntity; any other payload type
                // would fail here.
                deviceSupport = (DeviceSupportEntity) value;
                isProtocolReady = true;
                break;
            default:
                break;
        }
    }

    /**
     * <p>检查命令是否需要拦截</p>
     */
    private boolean isInterceptCommand(int cmdId, int key) {
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdId + "  Key==" + key);
        // 数据拦截层
        return checkIsIntercept(cmdId, key);
    }

    /**
     * <p>检查手环是否支持此功能</p>
     */
    private boolean checkDeviceIsSupport(int cmdId, int key) {
        if (null == deviceSupport) {
            return true;
        }
        // Only cmd 1 (reminders) and cmd 2 (Android notifications) are checked; every other
        // command passes.
        switch (cmdId) {
            case 1:
                return checkRemindSupport(key);
            case 2:
                return checkAndroidSupport(key);
            default:
                break;
        }
        return true;
    }

    /**
     * Key 1 passes if either the telephone flag or the call-message flag is nonzero (telephone 0
     * with callMsgShow 1 passes); key 2 needs the message flag; other keys pass.
     */
    private boolean checkAndroidSupport(int key) {
        switch (key) {
            case 1:
                int callRemind = deviceSupport.getRemind().getTelephone();
                int callMsg = deviceSupport.getRemind().getCallMsgShow();
                if (callRemind == 0 && callMsg == 0) {
                    Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
                    return false;
                }
                return true;
            case 2:
                int msg = deviceSupport.getRemind().getMessageRemind();
                if (msg == 0) {
                    Log.e(TAG, "设备不支持Android消息显示，下发无效");
                    return false;
                }
                return true;

            default:
                break;
        }

        return true;
    }

    /**
     * <p>检查手环提醒类的功能</p>
     *
     * @param key
     * @return 是否匹配
     */
    private boolean checkRemindSupport(int key) {
        // Keys 2, 5, 6 and 7 each need their single flag to be nonzero, while key 3 passes if
        // either the drink-water or the long-sit flag is set; unlisted keys pass.
        switch (key) {
            case 2:
                int alarmRemind = deviceSupport.getRemind().getAlarmReimd();
                if (alarmRemind == 0) {
                    Log.e(TAG, "设备不支持闹钟提醒，设置无效");
                    return false;
                }
                return true;

            case 3:
                int drinkRemind = deviceSupport.getRemind().getDrinkWater();
                int rideRemind = deviceSupport.getRemind().getLongSeate();
                if (drinkRemind == 0 && rideRemind == 0) {
                    Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
                    return false;
                }
                return true;

            case 5:
                int alarmShow = deviceSupport.getRemind().getAlarmShow();
                if (alarmShow == 0) {
                    Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
                    return false;
                }
                return true;

            case 6:
                int longSeatRemind = deviceSupport.getRemind().getLongSeate();
                if (longSeatRemind == 0) {
                    Log.e(TAG, "设备不支持久坐提醒，设置无效");
                    return false;
                }
                return true;

            case 7:
                int drkRemind = deviceSupport.getRemind().getDrinkWater();
                if (drkRemind == 0) {
                    Log.e(TAG, "设备不支持喝水提醒，设置无效");
                    return false;
                }
                return true;

            default:
                break;
        }
        return true;
    }

    /**
     * <p>检查命令是否拦截</p>
     *
     * @param cmdId
     * @param key
     * @return true 是，false 否
     */
    private boolean checkIsIntercept(int cmdId, int key) {
        // 协议未就绪时拦截
        boolean isIntercept = !isProtocolReady;
        // The cases below can only clear the flag. Before the protocol is ready, cmd 1 with key
        // 0x11 or 0x12, cmd 3 with key 0x01 or 0x02, and any cmd 5 pass, while a command such as
        // (2, 1) is blocked; once ready, nothing is blocked.
        switch (cmdId) {
            case 1:
                if (key == 0x12) {// 可以获取
                    isIntercept = false;
                }
                if (key == 0x11) { // 可以获取
                    isIntercept = false;
                }
                break;
            case 3: // 设备支持信息，同步上次同步时间
                if (key == 0x02) {// 可以同步时间
                    isIntercept = false;
                }
                if (key == 0x01) {// 可以获取支持信息
                    isIntercept = false;
                }
                break;
            case 5:
                isIntercept = false;
                break;

            default:
                break;
        }
        return isIntercept;
    }

    /**
     * <p>传输层版本号处理</p>
     *
     * @param type
     * @param value
     */
    private void onParseRecieveVersionHandle(int type, Object value) {
        switch (type) {
            case 1:
                // The value is unboxed as an int, so the analyzer must deliver an Integer for cmd
                // 5 type 1.
                int version = (int) value;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + version);
                // 传输层通信成功，获取设备数据信息
                if (isPairedSuccess) {
                    getDeviceoriginalData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Support info is requested before the last sync time; both go through pushAPPDataToAnalyzer,
     * and the capability check always passes cmd 3.
     */
    private void getDeviceoriginalData() {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
        getSupport();

        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取上次同步是时间");
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
        getSyncLastUtc();
    }


    /**
     * This goes through the full routing, so on the old path cmd 3 reaches OldTrackerProtocol,
     * whose switch ignores it.
     */
    public void getSupport() {
        pushAPPDataToAnalyzer(3, 0x01, null);
    }

    public void getSyncLastUtc() {
        pushAPPDataToAnalyzer(3, 0x02, null);
    }
}
