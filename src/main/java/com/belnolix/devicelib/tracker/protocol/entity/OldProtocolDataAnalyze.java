package com.belnolix.devicelib.tracker.protocol.entity;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 旧协议手环历史数据解析，数据来自历史通道 FC00/FC20，时间为设备本地时间秒数：
 * <pre>
 * A1 time(4) steps(2)             一分钟步数，卡路里按用户身高体重估算
 * A2 time(4) n value(n)           每5分钟一个睡眠值，只保留睡眠时段内的
 * AF                              历史数据结束
 * </pre>
 * 每解析一包，回 B1 type 到 FC00/FC21，手环收到后发下一包。
 */
public class OldProtocolDataAnalyze {

    private static final int STEP_PKT = 0xA1;
    private static final int SLEEP_PKT = 0xA2;
    private static final int END_PKT = 0xAF;

    private ProtocolDataCallback protocolDataCallback;
    private DataChangeCallBack dataChangeCallBack;
    private NrtDataTypeModel nrtDataTypeModel = new NrtDataTypeModel();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public OldProtocolDataAnalyze(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        this.protocolDataCallback = protocolDataCallback;
        this.dataChangeCallBack = dataChangeCallBack;
    }

    public void analyzeData(byte[] data, UserSleepTime sleepTime, TrackerUser user) {
        if (data == null || data.length == 0) {
            return;
        }
        int type = data[0] & 0xFF;
        switch (type) {
            case STEP_PKT:
                if (data.length < 7) {
                    return;
                }
                addSteps(readInt(data, 1, 4), (int) readInt(data, 5, 2), user);
                break;
            case SLEEP_PKT:
                if (data.length < 6 || data.length < 6 + (data[5] & 0xFF)) {
                    return;
                }
                addSleep(data, readInt(data, 1, 4), sleepTime);
                break;
            case END_PKT:
                protocolDataCallback.onAnalyzedData(4, 0xFF, nrtDataTypeModel);
                return;
            default:
                return;
        }
        dataChangeCallBack.onDataToDevice(new byte[]{(byte) 0xB1, (byte) type}, "ID_FC00_FC21");
    }

    public void clearData() {
        nrtDataTypeModel = new NrtDataTypeModel();
    }

    /**
     * Calories from the distance walked: stride = height * 0.414 cm, kcal = weight kg * km * 1.036.
     */
    private void addSteps(long localTime, int steps, TrackerUser user) {
        long utc = localTime - TimeUtils.getZoneOffset();
        double km = steps * user.getHeight() * 0.414 / 100000;
        String timeStr = dateFormat.format(new Date(utc * 1000L));
        StepData stepData = new StepData();
        stepData.setSteptime(timeStr);
        stepData.setStepdata(steps);
        stepData.setCaloriedata((int) (user.getWeight() * km * 1.036));
        stepData.setMarktime(timeStr.substring(0, 10));
        stepData.setUtctime((int) utc);
        nrtDataTypeModel.getListstep().add(stepData);
    }

    private void addSleep(byte[] data, long localTime, UserSleepTime sleepTime) {
        int count = data[5] & 0xFF;
        for (int i = 0; i < count; i++) {
            long sampleLocal = localTime + i * 300L;
            // Local seconds modulo a day give the wall-clock minute checked against the window.
            if (sleepTime != null && !sleepTime.contains((int) (sampleLocal % 86400 / 60))) {
                continue;
            }
            long utc = sampleLocal - TimeUtils.getZoneOffset();
            SleepData sleepData = new SleepData();
            sleepData.setSleeptime(utc);
            sleepData.setSleepdata(data[6 + i] & 0xFF);
            sleepData.setMarktime(dateFormat.format(new Date(utc * 1000L)).substring(0, 10));
            nrtDataTypeModel.getListsleep().add(sleepData);
        }
    }

    private static long readInt(byte[] data, int from, int len) {
        long value = 0;
        for (int i = from; i < from + len; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }
}
