/*
 * Wraps a ProtocolManager for the kettlebell, passing outgoing app commands through an intercept
 * gate before forwarding them. Incoming bytes on the Bluetooth Heart Rate Measurement
 * characteristic (0x2A37) are decoded here, and all other bytes go to the manager. Parsed replies
 * go to the superclass first and then to local handlers for support (command 3 key 1) and version
 * (command 5 key 1). Until the support reply arrives, only pairing commands 1/17 and 1/18, any
 * command 5 and commands 3/1 and 3/2 may be sent. After that, reminder and notification commands
 * are dropped when the device reports that feature as 0. A version reply, or sending 1/17, starts
 * the handshake that requests support and then the last sync time.
 */
package com.belnolix.devicelib.kettlebell.protocol;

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

public class KettleBellProtocol extends CommonProtocol {

    private static final String TAG = "KettleBellProtocol";
    /**
     * While null, checkDeviceIsSupport allows every command.
     */
    private DeviceSupportEntity deviceSupport = null;
    private ProtocolManager protocolManager;
    /**
     * Stays false until the support reply; until then checkIsIntercept blocks all commands except
     * the listed handshake ones.
     */
    private boolean isProtocolReady = false;
    /**
     * Only ever set to true in this class, so every version reply starts the handshake.
     */
    private boolean isPairedSuccess = true;

    public KettleBellProtocol(ProtocolDataCallback communicationCallback, DataChangeCallBack dataChangeCallBack) {
        super(communicationCallback, dataChangeCallBack);
    }

    public KettleBellProtocol() {

    }

    @Override
    public void initProtocol() {
        // Must run before pushAPPDataToAnalyzer or onDataToApp, because both use protocolManager
        // directly.
        protocolManager = new ProtocolManager(this, this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL,  "手环创建协议对象");
    }

    @Override
    public void pushAPPDataToAnalyzer(int sendCmdID, int sendKeyID, Object auData) {
        // Intercepted commands are dropped with no error to the caller.
        if (isInterceptCommand(sendCmdID, sendKeyID)) {
            return;
        }
        protocolManager.pushAPPDataToAnalyzer(sendCmdID, sendKeyID, auData);
        // The confirm is forwarded first; the support and last-sync queries follow it and pass the
        // gate even before the protocol is ready.
        if (sendCmdID == 1 && sendKeyID == 17) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,  "APP获取设备支持类型");
            isPairedSuccess = true;
            getDeviceoriginalData();

        }
    }

    @Override
    public void onDataToApp(byte[] auData, UUID serviceUUID, String deviceAddress) {
        // Heart-rate notifications skip protocolManager entirely.
        if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(serviceUUID.toString())) {
            handleRealTimeHeartRate(deviceAddress, auData);
            return;
        }
        protocolManager.onDataToApp(auData, serviceUUID, deviceAddress);
    }

    @Override
    public void onAnalyzedData(int sendCmdID, int sendKeyID, Object auData) {
        // The superclass sees every reply before the local handlers run.
        super.onAnalyzedData(sendCmdID, sendKeyID, auData);
        switch (sendCmdID) {
            case 3:
                onParseRecieveGetRtDataHandle(sendCmdID, sendKeyID, auData);
                break;
            case 5:
                onParseRecieveVersionHandle(sendKeyID, auData);
                break;
            default:

                break;
        }
    }

    /**
     * 处理实时心率逻辑
     *
     * @param deviceAddress
     * @param auData
     */
    private void handleRealTimeHeartRate(String deviceAddress, byte[] auData) {
        if (auData == null){
            return;
        }
        // Reads byte 1, which holds the value after the flags byte in the 8-bit heart-rate format,
        // so at least two bytes are needed.
        int heartRate = HexUtil.byteArrayToInt(auData[1]);
        RTHeartRate item = new RTHeartRate(deviceAddress, heartRate, TimeUtils.getNowTimeUtc());
        // Reported as command 1 with key -1, together with the device address and the current UTC
        // time.
        protocolDataCallback.onAnalyzedData(1, -1, item);
    }

    /**
     * 处理设备上传的支持类型
     * @param sendCmdID
     * @param sendKeyID
     * @param auData
     */
    private void onParseRecieveGetRtDataHandle(int sendCmdID, int sendKeyID, Object auData) {
        switch (sendKeyID) {
            case 1:
                // From this point checkIsIntercept no longer blocks anything, and only the
                // per-feature checks below still apply.
                deviceSupport = (DeviceSupportEntity) auData;
                isProtocolReady = true;
                break;
            default:
                break;
        }
    }

    /**
     * APP下发指令拦截
     * @param sendCmdID
     * @param sendKeyID
     * @return
     */
    private boolean isInterceptCommand(int sendCmdID, int sendKeyID) {
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + sendCmdID + "  Key==" + sendKeyID);

        if (checkIsIntercept(sendCmdID, sendKeyID)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
            return true;
        }

        if (!checkDeviceIsSupport(sendCmdID, sendKeyID)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
            return true;
        }
        return false;
    }

    /**
     * 检测设备允许的功能
     * @param cmdId
     * @param keyId
     * @return
     */
    private boolean checkDeviceIsSupport(int cmdId, int keyId) {
        if (deviceSupport == null){
            return true;
        }
        // Command 1 carries reminder settings and command 2 carries phone notifications; all other
        // commands are allowed.
        switch (cmdId) {
            case 1:
                return checkRemindSupport(keyId);
            case 2:
                return checkAndroidSupport(keyId);
            default:
                return true;
        }
    }

    /**
     * 检测配置指令支持
     * @param key
     * @return
     */
    private boolean checkAndroidSupport(int key) {
        // Key 1 passes if either the telephone flag or the call-display flag is non-zero; key 2
        // needs message reminders; other keys pass.
        switch (key) {
            case 1:
                int phoneRemind = deviceSupport.getRemind().getTelephone();
                int callRemind = deviceSupport.getRemind().getCallMsgShow();
                if (phoneRemind == 0 && callRemind == 0) {
                    Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
                    return false;
                }
                break;
            case 2:
                int msgRemind = deviceSupport.getRemind().getMessageRemind();
                if (msgRemind == 0) {
                    Log.e(TAG, "设备不支持Android消息显示，下发无效");
                    return false;
                }
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * 监测发送提醒信息
     * @param key
     * @return
     */
    private boolean checkRemindSupport(int key) {
        // Keys 2, 5, 6 and 7 each need one flag. Key 3 is blocked only when both long-sit and
        // drink-water are 0, so long-sit 1 with drink-water 0 still passes.
        switch (key) {
            case 2:
                int alarm = deviceSupport.getRemind().getAlarmReimd();
                if (alarm == 0) {
                    Log.e(TAG, "设备不支持闹钟提醒，设置无效");
                    return false;
                }
                break;
            case 6:
                int longSeate = deviceSupport.getRemind().getLongSeate();
                if (longSeate == 0) {
                    Log.e(TAG, "设备不支持久坐提醒，设置无效");
                    return false;
                }
                break;
            case 7:
                int drinkWarter = deviceSupport.getRemind().getDrinkWater();
                if (drinkWarter == 0) {
                    Log.e(TAG, "设备不支持喝水提醒，设置无效");
                    return false;
                }
                break;
            case 5:
                int setLSRemind = deviceSupport.getRemind().getAlarmShow();
                if (setLSRemind == 0) {
                    Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
                    return false;
                }
                break;
            case 3:
                int lsIsRemind = deviceSupport.getRemind().getLongSeate();
                int dwIsRemind = deviceSupport.getRemind().getDrinkWater();
                if (lsIsRemind == 0 && dwIsRemind == 0) {
                    Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
                    return false;
                }
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * 检测是否需要拦截
     * @param cmdId
     * @param keyId
     * @return
     */
    private boolean checkIsIntercept(int cmdId, int keyId) {
        // Starts as blocked and is cleared once the protocol is ready; the exceptions below are
        // cleared either way. Before the support reply, 1/4 is blocked and 1/18 passes; afterwards
        // both pass.
        boolean isIntercept = true;
        if (isProtocolReady) {
            isIntercept = false;
        }
        switch (cmdId) {
            case 1:
                if (keyId == 18) {
                    isIntercept = false;
                }
                if (keyId == 17) {
                    isIntercept = false;
                }
                break;
            case 5:
                isIntercept = false;
                break;
            case 3:
                if (keyId == 2) {
                    isIntercept = false;
                }
                if (keyId == 1) {
                    isIntercept = false;
                }
                break;
            default:
                break;
        }
        return isIntercept;
    }

    /**
     * 处理设备上传的传输层版本号
     * @param key
     * @param auData
     */
    private void onParseRecieveVersionHandle(int key, Object auData) {
        switch (key) {
            case 1:
                // Needs an Integer payload.
                int layerVersion = (int) auData;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA,  "设备上传传输层版本号==" + layerVersion);
                // With the flag always true, each version reply repeats the support and last-sync
                // requests.
                if (isPairedSuccess) {
                    getDeviceoriginalData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 成功配对获取原始数据
     */
    private void getDeviceoriginalData() {
        // Support is requested before the last sync time, and both requests are allowed before the
        // protocol is ready.
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
        getSupport();
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,  "APP获取上次同步是时间");
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,  "APP获取上次同步是时间");
        getSyncLastUtc();
    }

    /**
     * 获取设备配置信息
     */
    public void getSupport() {
        pushAPPDataToAnalyzer(3, 1, null);
    }

    /**
     * 获取最后同步时间
     */
    public void getSyncLastUtc() {
        pushAPPDataToAnalyzer(3, 2, null);
    }

}
