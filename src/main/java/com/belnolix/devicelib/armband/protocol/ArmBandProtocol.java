/*
 * Adapts the common protocol layer to an armband device: app commands must pass a readiness gate
 * and a per-feature support check before the ProtocolManager receives them, while device data is
 * either decoded here as a standard heart-rate measurement or handed to the ProtocolManager. Until
 * the device answers the support query (command 3, key 1), only a few handshake commands pass;
 * storing that answer opens the gate for the rest. App command (1, 17) and each transport version
 * report trigger the support query and then the last-sync-time query. initProtocol must run before
 * any data flows, because it creates the ProtocolManager.
 */
package com.belnolix.devicelib.armband.protocol;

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

public class ArmBandProtocol extends CommonProtocol {
    private static final String TAG = "ArmBandProtocol";
    /**
     * Feature flags from the device's support reply; while this is still null,
     * checkDeviceIsSupport lets every command through.
     */
    private DeviceSupportEntity deviceSupport = null;//支持类型
    /**
     * Becomes true when the support reply arrives and is never reset here; until then
     * checkIsIntercept drops all but the exempt commands.
     */
    private boolean isProtocolReady = false;
    private ProtocolManager protocolManager;
    /**
     * Starts true and is only ever assigned true in this class, so every version report re-runs
     * the support and sync-time queries.
     */
    private boolean isPairedSuccess = true;
    public ArmBandProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack controllerOperation) {
        super(protocolDataCallback, controllerOperation);
    }

    public ArmBandProtocol() {

    }

    @Override
    public void initProtocol() {
        // This object is passed for both constructor arguments, and the controller operation is
        // set before initProtocol runs on the manager.
        protocolManager = new ProtocolManager(this, this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object obj) {
        // A dropped command is only logged: nothing is sent and the caller gets no signal.
        if (isInterceptCommand(cmdid, key)) {
            return;
        }
        protocolManager.pushAPPDataToAnalyzer(cmdid, key, obj);
        // The (1, 17) command is forwarded first, then the support and last-sync-time queries
        // follow; both are exempt from the readiness gate, so they go out even before the device
        // is ready.
        if (cmdid == 1 && key == 17) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
            isPairedSuccess = true;
            getDeviceoriginalData();
        }
    }

    @Override
    public void onDataToApp(byte[] data, UUID uuid, String strAddr) {
        // 0x2A37 is the standard Bluetooth Heart Rate Measurement characteristic; its packets are
        // decoded here and never reach the ProtocolManager.
        if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(uuid.toString())) {
            handleRealTimeHeartRate(strAddr, data);
            return;
        }
        protocolManager.onDataToApp(data, uuid, strAddr);
    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object obj) {
        // The base class handles every result first; only commands 3 and 5 get extra handling
        // here.
        super.onAnalyzedData(cmdid, key, obj);
        switch (cmdid) {
            case 3:
                onParseRecieveGetRtDataHandle(cmdid, key, obj);
                break;
            case 5:
                onParseRecieveVersionHandle(key, obj);
                break;
        }
    }

    /**
     * 实时心率 00002a37-0000-1000-8000-00805f9b34fb
     */
    private void handleRealTimeHeartRate(String strAddr, byte[] data) {
        if (data == null) {
            return;
        }
        // In a Heart Rate Measurement, byte 0 is the flags field, so the reading is taken from
        // byte 1 as a single-byte value.
        int heartRate = HexUtil.byteArrayToInt(data[1]);
        RTHeartRate rtHeartRate = new RTHeartRate(strAddr, heartRate, TimeUtils.getNowTimeUtc());
        // Reported to the app as command 1 with key -1, stamped with the current UTC time.
        protocolDataCallback.onAnalyzedData(1, -1, rtHeartRate);
    }

    /**
     * 处理获取实时数据接收的类
     */
    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object obj) {
        switch (key) {
            case 1:
                // Storing the support reply does two things: it enables the per-feature checks and
                // lifts the readiness gate for all later commands.
                deviceSupport = (DeviceSupportEntity) obj;
                isProtocolReady = true;
                break;
        }
    }

    /**
     * 数据下发拦截器
     */
    private boolean isInterceptCommand(int cmdid, int key) {
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdid + "  Key==" + key);
        // Readiness is checked before support, so before the support reply arrives only the
        // exemptions in checkIsIntercept decide what is sent.
        if (checkIsIntercept(cmdid, key)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
            return true;
        }

        if (!checkDeviceIsSupport(cmdid, key)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
            return true;
        }
        return false;
    }

    /**
     * 判断数据指令设备是否支持
     *
     * @return true--支持，false--不支持
     */
    private boolean checkDeviceIsSupport(int cmdid, int key) {
        // Before any support reply, nothing is rejected as unsupported; after it, only commands 1
        // and 2 are checked.
        if (deviceSupport == null) {
            return true;
        }
        switch (cmdid) {
            case 1:
                //消息提醒处理
                return checkRemindSupport(key);
            case 2:
                //安卓提醒处理
                return checkAndroidSupport(key);
        }
        return true;
    }

    /**
     * 判断Android设备支持类型
     */
    private boolean checkAndroidSupport(int key) {
        switch (key) {
            case 1:
                int messagePush = deviceSupport.getRemind().getTelephone();
                int callShow = deviceSupport.getRemind().getCallMsgShow();
                // Key 1 is rejected only when both flags are 0; a device that supports either
                // telephone or call display still gets the command.
                if (messagePush == 0 && callShow == 0) {
                    Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
                    return false;
                }
                break;
            case 2:
                int shortShow = deviceSupport.getRemind().getMessageRemind();
                if (shortShow == 0) {
                    Log.e(TAG, "设备不支持Android消息显示，下发无效");
                    return false;
                }
                break;

        }
        return true;
    }

    /**
     * 判断消息提醒设备支持类型
     */
    private boolean checkRemindSupport(int key) {
        switch (key) {
            case 3:
                int drinkWater = deviceSupport.getRemind().getDrinkWater();
                int sitting = deviceSupport.getRemind().getLongSeate();
                // Key 3 covers both reminders, so it passes if either flag is non-zero: drinkWater
                // 1 with longSeate 0 allows key 3 but makes key 6 fail.
                if (drinkWater == 0 && sitting == 0) {
                    Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
                    return false;
                }
                break;
            case 6:
                int sedentary = deviceSupport.getRemind().getLongSeate();
                if (sedentary == 0) {
                    Log.e(TAG, "设备不支持久坐提醒，设置无效");
                    return false;
                }
                break;
            case 2:
                int remind = deviceSupport.getRemind().getAlarmReimd();
                if (remind == 0) {
                    Log.e(TAG, "设备不支持闹钟提醒，设置无效");
                    return false;
                }
                break;
            case 5:
                int phone = deviceSupport.getRemind().getAlarmShow();
                if (phone == 0) {
                    Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
                    return false;
                }
                break;
            case 7:
                int water = deviceSupport.getRemind().getDrinkWater();
                if (water == 0) {
                    Log.e(TAG, "设备不支持喝水提醒，设置无效");
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 判断设备通信是否准备就绪
     */
    private boolean checkIsIntercept(int cmdid, int key) {
        // The result starts as "not ready" and is then cleared for exempt pairs. For example, (1,
        // 3) before the support reply returns true and is dropped, while (1, 17), (1, 18), (3, 1),
        // (3, 2) and any command 5 always pass.
        boolean isIntercept = !isProtocolReady;
        switch (cmdid) {
            case 1:
                if (key == 18 || key == 17) {
                    isIntercept = false;
                }
                break;
            case 3:
                if (key == 2 || key == 1) {
                    isIntercept = false;
                }
                break;
            case 5:
                isIntercept = false;
                break;
        }
        return isIntercept;
    }

    /**
     * ***********************************************************************************************
     * 数据上传到设备监听
     * ***********************************************************************************************
     */
    /**
     * 传输层版本
     */
    private void onParseRecieveVersionHandle(int key, Object obj) {
        if (key == 1) {
            // The decoded value is unboxed, so obj must be an Integer for key 1.
            int info = (int) obj;
            LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + info);
            if (isPairedSuccess) {
                // Each version report repeats the support and last-sync-time queries.
                getDeviceoriginalData();
            }
        }
    }


    private void getDeviceoriginalData() {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
        // Support is requested before the last sync time; both replies come back through
        // onAnalyzedData.
        getSupport();
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取上次同步是时间");
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
        getSyncLastUtc();
    }

    /**
     * ***********************************************************************************************
     * 获取数据
     * ***********************************************************************************************
     */

    /**
     * 设备支持类型
     */
    public void getSupport() {
        // Routed through pushAPPDataToAnalyzer, so it is logged and gated like any app command;
        // (3, 1) is exempt from the readiness gate.
        pushAPPDataToAnalyzer(3, 1, null);
    }

    /**
     * 获取上次同步时间
     */
    public void getSyncLastUtc() {
        // Also exempt from the readiness gate as (3, 2), so it can be sent right after the support
        // query.
        pushAPPDataToAnalyzer(3, 2, null);

    }


}
