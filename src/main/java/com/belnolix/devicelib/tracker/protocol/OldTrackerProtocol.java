/*
 * Runs the older band protocol, delegating byte decoding to an OldProtocolDataAnalyze. Incoming
 * bytes go to the analyzer together with the user profile and sleep time read from the
 * TrackerManager singleton. Outgoing app commands are handled in two cases: cmd 2 writes an
 * incoming-call or reject command, and cmd 4 key 0 resets the analyzer and enables notifications
 * on the FC00/FC20 channel. When the analyzer later reports cmd 4 with type 0xFF, that channel is
 * disabled again before the result goes on to the base class. initProtocol must run before any
 * data arrives, because the analyzer is created there.
 */
package com.belnolix.devicelib.tracker.protocol;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.tracker.protocol.entity.BleCallRemindCmd;
import com.belnolix.devicelib.tracker.protocol.entity.OldProtocolDataAnalyze;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 * 旧手环通道协议
 */
public class OldTrackerProtocol extends CommonProtocol {

    private static final String TAG = OldTrackerProtocol.class.getSimpleName();
    /**
     * Stays null until initProtocol; onDataToApp and the command handlers dereference it without a
     * check.
     */
    private OldProtocolDataAnalyze dataAnalyzer = null;

    public OldTrackerProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack changeCallBack) {
        super(protocolDataCallback, changeCallBack);
    }

    @Override
    public void initProtocol() {
        // This object is passed as both callbacks, so decoded results come back through
        // onAnalyzedData below.
        dataAnalyzer = new OldProtocolDataAnalyze(this, this);
    }

    @Override
    public void onDataToApp(byte[] datas, UUID uuid, String address) {
        // The user falls back to a blank TrackerUser so the analyzer always gets one; the sleep
        // time is passed on as returned, with no fallback.
        TrackerUser user = TrackerManager.getInstance().getUserinfo();
        UserSleepTime sleep = TrackerManager.getInstance().getSleepTime();
        if (null == user) {
            user = new TrackerUser();
        }
        dataAnalyzer.analyzeData(datas, sleep, user);
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdId, int key, Object value) {
        // Only cmd 2 and cmd 4 are handled; any other command id is silently dropped.
        switch (cmdId) {
            case 2:
                //来电提醒开关
                Array.AndroidCallInfo callInfo = (Array.AndroidCallInfo) value;
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环下发来电提醒==" + callInfo.toString());
                // A ctrlCode of 0 selects the reject command, and any other value (for example 1)
                // selects the incoming-call command.
                byte[] callRemind = callInfo.ctrlCode == 0 ? BleCallRemindCmd.sendCommingCallReject() : BleCallRemindCmd.sendCommingCall();
                // The key names the FD00/FD18 pair that TrackerDevice registers.
                onDataToDevice(callRemind, "ID_FD00_FD18");
                break;
            case 4:
                //获取历史数据
                handlerHistoryCommand(key);
                break;
            default:
                break;
        }
    }

    /**
     * <p>处理历史数据命令</p>
     */
    private void handlerHistoryCommand(int key) {
        // Only key 0 starts a history transfer; other keys do nothing.
        switch (key) {
            case 0:
                // The analyzer is reset before notifications are switched on, so its state is
                // cleared ahead of the first history packet.
                dataAnalyzer.clearData();
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环获取历史数据--");
                DeviceUUID uuid = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb");
                //打开历史数据通道
                controllerOperation.notifyByUUID(uuid, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnalyzedData(int cmdId, int type, Object value) {
        // This pairs with handlerHistoryCommand: the same FC00/FC20 pair enabled there is disabled
        // here.
        if (cmdId == 4 && type == 0xFF) {
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环关闭历史数据通道");
            DeviceUUID uuid = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb");
            //关闭历史数据通道
            controllerOperation.notifyByUUID(uuid, false);
        }
        // Every result, including the 0xFF one, is still forwarded to the base class.
        super.onAnalyzedData(cmdId, type, value);
    }
}
