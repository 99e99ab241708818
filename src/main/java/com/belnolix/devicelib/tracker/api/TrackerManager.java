package com.belnolix.devicelib.tracker.api;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.tracker.api.entity.RealTimeData;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.tracker.api.interfaces.DeviceControlListener;
import com.belnolix.devicelib.tracker.api.interfaces.FitFileListener;
import com.belnolix.devicelib.tracker.api.interfaces.HeartRateValueListener;
import com.belnolix.devicelib.tracker.api.interfaces.HistoryDataListener;
import com.belnolix.devicelib.tracker.api.interfaces.RealTimeDataListner;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.UUID;

/**
 * 手环设备管理器：心率、实时数据、控制指令、历史数据与FIT文件的分发
 */
public class TrackerManager extends Manager {

    private static final String TAG = "TrackerManager";
    private static TrackerManager trackerManager;
    private static final DeviceUUID HEART_RATE_UUID = new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");

    private TrackerUser userinfo;
    private UserSleepTime sleepTime;
    private RealTimeData realTimeData = new RealTimeData();
    private HeartRateValueListener heartRateValueListener;
    private RealTimeDataListner realTimeDataListner;
    private DeviceControlListener deviceControlListener;
    private HistoryDataListener historyDataListener;
    private FitFileListener fitFileListener;

    private TrackerManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public static TrackerManager getInstance() {
        if (trackerManager == null) {
            trackerManager = new TrackerManager(DispatcherFactory.newInstance(DeviceType.Tracker));
        }
        return trackerManager;
    }

    /**
     * A TrackerUser is kept: the old protocol reads it, and it is sent to the band after the
     * handshake.
     */
    @Override
    public boolean connectDevice(BaseDevice device, BaseUserInfo userInfo) {
        if (userInfo instanceof TrackerUser) {
            userinfo = (TrackerUser) userInfo;
        }
        return super.connectDevice(device, userInfo);
    }

    public TrackerUser getUserinfo() {
        return userinfo;
    }

    public UserSleepTime getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(UserSleepTime sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * 开关实时心率：设置手环心率模式(1/14)，并开关心率通道(180D/2A37)的通知
     *
     * @param value 1 开，0 关
     */
    public void setHearRateSwitch(int value) {
        Array.UploadCtrlSwitch heartRateSwitch = new Array.UploadCtrlSwitch();
        heartRateSwitch.HeartRateSetting = value;
        pushAPPDataToAnalyzer(1, 14, heartRateSwitch);
        notifyByUUID(HEART_RATE_UUID, value == 1);
    }

    public void setHeartRateValueListener(HeartRateValueListener heartRateValueListener) {
        this.heartRateValueListener = heartRateValueListener;
    }

    public void setRealTimeDataListner(RealTimeDataListner realTimeDataListner) {
        this.realTimeDataListner = realTimeDataListner;
    }

    public void setDeviceControlListener(DeviceControlListener deviceControlListener) {
        this.deviceControlListener = deviceControlListener;
    }

    public void setHistoryDataListener(HistoryDataListener historyDataListener) {
        this.historyDataListener = historyDataListener;
    }

    public void setFitFileListener(FitFileListener fitFileListener) {
        this.fitFileListener = fitFileListener;
    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object value) {
        switch (cmdid) {
            case 1:
                onRealTimeData(key, value);
                break;
            case 2:
                if (deviceControlListener != null) {
                    deviceControlListener.onDeviceControl(key, (Integer) value);
                }
                break;
            case 3:
                // The last sync UTC is the band's final handshake reply: the clock and the user
                // profile are sent now that commands pass.
                if (key == 2) {
                    LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上次同步UTC==" + value);
                    pushAPPDataToAnalyzer(1, 8, TimeUtils.getLocalUTC());
                    if (userinfo != null) {
                        pushAPPDataToAnalyzer(1, 9, userinfo);
                    }
                }
                break;
            case 4:
                if (key == 255 && historyDataListener != null) {
                    historyDataListener.onHistoryData((NrtDataTypeModel) value);
                }
                break;
            case 7:
                if (fitFileListener == null) {
                    break;
                }
                if (key == 2) {
                    fitFileListener.onFileData((byte[]) value);
                } else if (key == 255) {
                    fitFileListener.onFileEnd((NrtDataTypeModel) value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Heart rate (key -1), day totals (key 1) and step frequency (key 2). Totals and frequency
     * are merged into one RealTimeData.
     */
    private void onRealTimeData(int key, Object value) {
        switch (key) {
            case -1:
                if (heartRateValueListener != null) {
                    heartRateValueListener.onRTHeartRate((RTHeartRate) value);
                }
                return;
            case 1:
                Array.RtData rtData = (Array.RtData) value;
                realTimeData.setTotalSteps(rtData.totalSteps);
                realTimeData.setTotalDistance(rtData.totalDistance);
                realTimeData.setTotalCalorie(rtData.totalCalorie);
                break;
            case 2:
                Array.RtStepFrequencyData frequencyData = (Array.RtStepFrequencyData) value;
                realTimeData.setTotalSteps(frequencyData.currentTotalSteps);
                realTimeData.setStepFrequency(frequencyData.stepFrequency);
                break;
            default:
                return;
        }
        if (realTimeDataListner != null) {
            realTimeDataListner.onRealTimeData(realTimeData);
        }
    }

    @Override
    public void onConnectStateChange(String deviceAddress, int state) {
    }

    @Override
    public void onOpenSuccessChannel(String deviceAddress) {
    }

    @Override
    public void onDeviceData(byte[] data, UUID charUUID, String address) {
    }
}
