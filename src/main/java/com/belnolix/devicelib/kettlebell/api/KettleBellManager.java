/*
 * Runs a single kettlebell manager that turns app requests into command, key and payload pushes
 * and reacts to parsed device replies in onAnalyzedData. A command 5 reply sets hardwareVersion
 * and needSysBlePaired, which pair() then reads to choose between entering pair mode and sending a
 * six-digit code. A command 3 key 2 reply (the device's last sync time) switches real-time upload
 * on, sends the local time through setUTC and reports whether the device's time differs from the
 * one sent before. A history sync registers a callback, sends command 4 key 0 and sets
 * synDataStatus to 8; a command 4 key 255 reply sets it to 9 and hands the data once to each
 * waiting callback.
 */
package com.belnolix.devicelib.kettlebell.api;

import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.kettlebell.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * 壶铃设备业务管理类
 */
@SuppressWarnings("Duplicates")
public class KettleBellManager extends Manager {

    private static final String TAG = "KettleBellManager";

    /**
     * Created on the first getInstance call and never reset by this class, so every caller shares
     * one dispatcher and one set of sync state.
     */
    private static KettleBellManager kettleBellManager;

    /**
     * Both stay null until a command 5 reply carrying an Integer arrives; while needSysBlePaired
     * is null, pair returns false without sending anything.
     */
    private Integer hardwareVersion = null;
    private Boolean needSysBlePaired = null;

    /**
     * Set to false when a pairing code is sent and back to true by confirmPassword.
     */
    private boolean isPairedSuccess = true;

    /**
     * Exactly six digits and nothing else: "123456" passes, while "12345" and "12345a" fail.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";

    /**
     * Callbacks waiting for the full history; being a set, registering the same callback twice
     * keeps one entry.
     */
    private HashSet<SynchHistoryDataCallBack> synchHistoryDataCallBackSet = new HashSet<>();

    /**同步数据状态  */
    private int synDataStatus = -1;

    /**
     * Transfer-layer versions 0 and 1 need system Bluetooth pairing; 2 and above use a pairing
     * code.
     */
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 0x01;


    private KettleBellManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public static KettleBellManager getInstance() {
        if (kettleBellManager == null) {
            Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.KettleBell);
            kettleBellManager = new KettleBellManager(dispatcher);
        }
        return kettleBellManager;
    }

    /**
     * 获取硬件版本号
     *
     * @return
     */
    private Integer getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * 打开或关闭实时数据的同步
     */
    private void setRTSwitch(int paramValue) {
        Array.UploadCtrlSwitch setRT = new Array.UploadCtrlSwitch ();
        setRT.RtDatSetting = paramValue;
        pushAPPDataToAnalyzer(1, 4, setRT);
    }

    /**
     * 同步系统时间（秒，已加上时区偏移）
     */
    public void setUTC(){
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is the raw zone offset without daylight saving, in milliseconds. At UTC+8 it
        // is 28800 seconds, so 1,700,000,000 epoch seconds becomes 1,700,028,800.
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET) / 1000;
        long lastSyncUtc = calendar.getTimeInMillis() / 1000L + zoneOffset;
        // The value is kept both in memory and in preferences, so the next last-sync reply can be
        // compared with it.
        Array.syncUtc.lastSyncUtc = lastSyncUtc;
        FitBleSPUtils.getInstance(FitBleKit.getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        pushAPPDataToAnalyzer(1, 8, lastSyncUtc);
    }


    /**
     * 同步历史数据
     */
    public int synchHistoryData(SynchHistoryDataCallBack callBack) {
        // With protocol type 1 the FD00/FD19 channel must be open. Otherwise status 10 goes only
        // to callbacks already registered, because the new one is not added yet, and -1 is
        // returned.
        if ((getProtocolType() == 1)
                && !isOpenChannel("ID_FD00_FD19")) {
            updateSysnchStatus(10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"  设备通道未打开，不可同步数据");
            return -1;
        }

        // A sync is already running, so the current status is sent again and the new callback is
        // not registered.
        if (synDataStatus >= 7 &&
                synDataStatus <= 8) {
            updateSysnchStatus(synDataStatus);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            return synDataStatus;
        }

        // The callback is added before the status update, so it also receives the 8 event.
        synchHistoryDataCallBackSet.add(callBack);
        pushAPPDataToAnalyzer(4, 0, null);
        updateSysnchStatus(8);

        return 8;
    }

    /**
     * 是否需要系统蓝牙配对
     *
     * @return
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    /**
     * 是否配对成功
     *
     * @return
     */
    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    /**
     * 标明是否配对成功
     *
     * @param pairedSuccess
     */
    private void setPairedSuccess(boolean pairedSuccess) {
        isPairedSuccess = pairedSuccess;
    }

    /**
     * 确认密码传输，继续回包协议
     */
    public void confirmPassword() {
        setPairedSuccess(true);
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,  "发送配对成功");
        pushAPPDataToAnalyzer(1, 17, 0);
    }

    /**
     * 设备配对，需要系统蓝牙配对时进入配对模式，否则发送合法的配对码
     *
     * @param password
     * @return
     */
    public boolean pair(String password) {
        if (null == needSysBlePaired) {
            return false;
        }
        // Unboxed safely here because the null case returned above.
        if (needSysBlePaired) {
            setEnterPairMode();
        } else {
            // Invalid codes are rejected here with false, so sendPairPassword's exception is not
            // reached through pair for input failing this check.
            if (TextUtils.isEmpty(password) || !password.matches(VALID_PAIR_PWD_FORMAT)) {
                return false;
            }
            sendPairPassword(password);
        }
        return true;
    }

    /**
     * 进入配对模式
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch setPair = new Array.UploadCtrlSwitch ();
        setPair.PairSetting = 0;
        pushAPPDataToAnalyzer(1, 16, setPair);
    }

    /**
     * 发送配对码
     *
     * @param pwdStr
     */
    private void sendPairPassword(String pwdStr) {
        // Spaces are removed before the length check, so "123 456" counts as six characters; input
        // that fails still throws instead of returning false.
        if (pwdStr == null || pwdStr.replace(" ", "").length() < 6 || !Utils.isNumeric(pwdStr)) {
            throw new RuntimeException("Password format is invalid.");
        }
        // Pairing counts as pending until confirmPassword sets this back.
        setPairedSuccess(false);
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,  "发送配对码给设备");
        pushAPPDataToAnalyzer(1, 18, pwdStr.replace(" ", ""));

    }


    /**
     * 更新同步数据状态
     *
     * @param status
     */
    private void updateSysnchStatus(int status) {
        this.synDataStatus = status;
        // Notifies every registered callback; with an empty set only the stored status changes.
        for (SynchHistoryDataCallBack callBack : synchHistoryDataCallBackSet) {
            callBack.onSynchStateChange(status);
        }
    }

    /**
     * 获取全部历史数据
     *
     * @param auData
     */
    private void onAllHistoryDataCallBack(HistoryDataEntity auData) {
        // Callbacks are iterated over a copy, so one that starts a new sync during delivery adds
        // to the live set without breaking the loop, and removeAll drops only the callbacks that
        // were notified.
        HashSet<SynchHistoryDataCallBack> finishedCallBacks = new HashSet<>(synchHistoryDataCallBackSet);
        for (SynchHistoryDataCallBack callBack : finishedCallBacks) {
            callBack.onSynchAllHistoryData(auData);
        }
        synchHistoryDataCallBackSet.removeAll(finishedCallBacks);
    }

    @Override
    public void onAnalyzedData(int sendCmdID, int sendKeyID, Object auData) {
        // Command 1 goes to an empty handler, command 3 to get-replies, command 4 to history and
        // command 5 to the version; any other command is ignored.
        switch (sendCmdID) {
            case 1:
                onParseRecieveRtDataHandle(sendCmdID, sendKeyID, auData);
                break;
            case 3:
                onParseRecieveGetRtDataHandle(sendCmdID, sendKeyID, auData);
                break;
            case 4:
                onParseRecieveNrtDataHandle(sendCmdID, sendKeyID, auData);
                break;
            case 5:
                if (auData instanceof Integer) {
                    hardwareVersion = (Integer) auData;
                    // Version 1 gives true (system pairing) and version 2 gives false (pairing
                    // code).
                    needSysBlePaired = hardwareVersion > TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED ? false : true;
                }
                break;
            default:

                break;
        }
    }

    /**
     * 实时推送的解析数据
     * @param sendCmdID
     * @param sendKeyID
     * @param auData
     */
    private void onParseRecieveRtDataHandle(int sendCmdID, int sendKeyID, Object auData) {

    }

    /**
     * 设备获取数据的解析数据
     * @param sendCmdID
     * @param sendKeyID
     * @param auData
     */
    private void onParseRecieveGetRtDataHandle(int sendCmdID, int sendKeyID, Object auData) {
        // Key 1 (supported types) is only logged; key 2 carries the device's last sync time.
        switch (sendKeyID) {
            case 1:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"手环上传支持类型==" + auData.toString());
                break;
            case 2:
                // Needs a Long payload; any other type fails the cast.
                long utc = (long) auData;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"手环上传上次同步UTC ==" + utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"可以往设备下发数据，，，上次同步UTC==" + utc);
                // Real-time upload is switched on before the time is sent.
                setRTSwitch(1);
                long lastSentUtc = Array.syncUtc.lastSyncUtc;
                setUTC();
                boolean isStartTimingDelete = false;
                // Compares the device's value with the time sent at the previous sync, read
                // before setUTC overwrites it.
                if (lastSentUtc == utc) {
                    isStartTimingDelete = false;
                } else {
                    isStartTimingDelete = true;
                }
                // Example: if 1,700,028,800 was sent last time and the device reports the same
                // value, false is passed; any other value passes true.
                onEnableWriteToDevice(getDeviceAddress(), isStartTimingDelete);
                break;
            default:
                break;
        }
    }

    /**
     * 历史数据的解析数据
     * @param sendCmdID
     * @param sendKeyID
     * @param auData
     */
    private void onParseRecieveNrtDataHandle(int sendCmdID, int sendKeyID, Object auData) {
        // Only key 255, the complete parsed history, is handled; other keys leave the sync status
        // unchanged.
        switch (sendKeyID) {
            case 255:
                // Any other payload type is dropped, and the status stays at 8.
                if (!(auData instanceof NrtDataTypeModel)) {
                    return;
                }

                NrtDataTypeModel allData = (NrtDataTypeModel) auData;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"解析好的历史数据  " + allData.toString());

                // Status 9 is broadcast before the data is delivered, and the callbacks are
                // removed right after delivery.
                updateSysnchStatus(9);
                onAllHistoryDataCallBack(new HistoryDataEntity(allData.getListSportTypeCntData()));
                break;

            default:
                break;
        }

    }

    @Override
    public void onOpenSuccessChannel(String address) {

    }

    @Override
    public void onConnectStateChange(String address, int connState) {

    }

    /**
     * Raw bytes are ignored here; this class only acts on parsed results through onAnalyzedData.
     */
    @Override
    public void onDeviceData(byte[] auData, UUID serviceUUID, String deviceAddress) {
    }

}
