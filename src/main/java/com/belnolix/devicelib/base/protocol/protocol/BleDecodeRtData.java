package com.belnolix.devicelib.base.protocol.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.ScaleRTEntity;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.InternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiListData;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiModel;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析实时信息
 */
public class BleDecodeRtData {
    private static final String TAG = BleDecodeRtData.class.getSimpleName();
    private Array.RtData rtData = new Array.RtData();
    private Array.RtStepFrequencyData rtStepFrequencyData = new Array.RtStepFrequencyData();
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback = null;

    public AppLayerGroupData.ParseRecieveDataCallback getParseRecieveDataCallback() {
        return parseRecieveDataCallback;
    }

    public void setParseRecieveDataCallback(AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
    }

    public void DecodePublicRtDataCmdid(int appCmd, int[] recvData, int startPos, int appDataLen) {
        if (!isInRange(recvData, startPos + KEY_Pos, 1)) {
            return;
        }
        switch (recvData[KEY_Pos + startPos]) {
            case 1:
                if ((appDataLen == 9) && isInRange(recvData, startPos + KEY_VAL_Pos, 9)) {
                    rtData.totalSteps = (recvData[startPos + KEY_VAL_Pos] << 16) +
                            (recvData[startPos + KEY_VAL_Pos + 1] << 8) +
                            recvData[startPos + KEY_VAL_Pos + 2];
                    rtData.totalDistance = (recvData[startPos + KEY_VAL_Pos + 3] << 16) +
                            (recvData[startPos + KEY_VAL_Pos + 4] << 8) +
                            recvData[startPos + KEY_VAL_Pos + 5];
                    rtData.totalCalorie = ((recvData[startPos + KEY_VAL_Pos + 6] << 16) +
                            (recvData[startPos + KEY_VAL_Pos + 7] << 8) +
                            recvData[startPos + KEY_VAL_Pos + 8]) / 10;
                    parseRecieveDataCallback.onParseRecieveData(appCmd, 1, rtData);
                }
                break;
            case 2:
                if ((appDataLen == 4) && isInRange(recvData, startPos + KEY_VAL_Pos, 4)) {
                    rtStepFrequencyData.currentTotalSteps = (recvData[startPos + KEY_VAL_Pos] << 16) +
                            (recvData[startPos + KEY_VAL_Pos + 1] << 8) +
                            recvData[startPos + KEY_VAL_Pos + 2];
                    rtStepFrequencyData.stepFrequency = recvData[startPos + KEY_VAL_Pos + 3];
                    parseRecieveDataCallback.onParseRecieveData(appCmd, 2, rtStepFrequencyData);
                }
                break;
            default:
                ;
        }
    }

    /**
     * 解析设备发送来的 控制信息,寻找手机
     */
    public void DecodePublicFindPhoneCmdid(int appCmd, int[] recvData, int startPos, int appDataLen) {
        if (!isInRange(recvData, startPos + KEY_Pos, 1)) {
            return;
        }
        switch (recvData[KEY_Pos + startPos]) {
            case 1:
                if ((appDataLen == 1) && isInRange(recvData, startPos + KEY_VAL_Pos, 1)) {
                    parseRecieveDataCallback.onParseRecieveData(appCmd, 1, recvData[KEY_VAL_Pos + startPos]);
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " 设备发送找手机控制指令  op==" + recvData[KEY_VAL_Pos + startPos]);
                }
                break;
            case 2:
                if ((appDataLen == 1) && isInRange(recvData, startPos + KEY_VAL_Pos, 1)) {
                    parseRecieveDataCallback.onParseRecieveData(appCmd, 2, recvData[KEY_VAL_Pos + startPos]);
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " 设备发送拍照控制指令  op==" + recvData[KEY_VAL_Pos + startPos]);
                }
                break;
            case 3:
                if ((appDataLen == 1) && isInRange(recvData, startPos + KEY_VAL_Pos, 1)) {
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " 设备发送音乐控制指令  op==" + recvData[KEY_VAL_Pos + startPos]);
                    parseRecieveDataCallback.onParseRecieveData(appCmd, 3, recvData[KEY_VAL_Pos + startPos]);
                }
            default:
                ;
        }
    }

    /**
     * 解析设备支持类型或上次同步UTC
     */
    public void DecodePublicGetRtDatCmdid(int appCmd, int[] recvData, int startPos, int appDataLen) {
        if (!isInRange(recvData, startPos + KEY_Pos, 1)) {
            return;
        }
        switch (recvData[KEY_Pos + startPos]) {
            case 1:
                decodeDeviceSupport(appCmd, recvData, startPos, appDataLen);
                break;
            case 2:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "解析上次同步UTC.....");
                if ((appDataLen == 4) && isInRange(recvData, startPos + KEY_VAL_Pos, 4)) {
                    long lastTimeUTC = (recvData[startPos + KEY_VAL_Pos] << 24) +
                            (recvData[startPos + KEY_VAL_Pos + 1] << 16) +
                            (recvData[startPos + KEY_VAL_Pos + 2] << 8) +
                            recvData[startPos + KEY_VAL_Pos + 3];
                    parseRecieveDataCallback.onParseRecieveData(appCmd, 2, lastTimeUTC);
                    LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "上次同步的时间：" + lastTimeUTC);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 解析设备支持类型
     */
    private void decodeDeviceSupport(int appCmd, int[] recvData, int startPos, int appDataLen) {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "解析设备支持类型.....");
        DeviceSupportEntity deviceSupportEntity = new DeviceSupportEntity();
        if ((appDataLen >= 3) && isInRange(recvData, startPos + KEY_VAL_Pos, Math.min(appDataLen, 6))) {
            Array.deviceSurport.RemindField = (recvData[startPos + KEY_VAL_Pos] << 8) + recvData[startPos + KEY_VAL_Pos + 1];
            Array.deviceSurport.SaveDataField = recvData[startPos + KEY_VAL_Pos + 2];

            int remindSupport = recvData[startPos + KEY_VAL_Pos + 1];
            DeviceSupportEntity.RemindSupport remindSupportEntity = new DeviceSupportEntity.RemindSupport();
            remindSupportEntity.setKeepFiled(recvData[startPos + KEY_VAL_Pos]);
            remindSupportEntity.setTelephone(HexUtil.binaryBitForByte(remindSupport, 0));
            remindSupportEntity.setCallMsgShow(HexUtil.binaryBitForByte(remindSupport, 1));
            remindSupportEntity.setMessageRemind(HexUtil.binaryBitForByte(remindSupport, 2));
            remindSupportEntity.setMessageShow(HexUtil.binaryBitForByte(remindSupport, 3));
            remindSupportEntity.setAlarmReimd(HexUtil.binaryBitForByte(remindSupport, 4));
            remindSupportEntity.setAlarmShow(HexUtil.binaryBitForByte(remindSupport, 5));
            remindSupportEntity.setLongSeate(HexUtil.binaryBitForByte(remindSupport, 6));
            remindSupportEntity.setDrinkWater(HexUtil.binaryBitForByte(remindSupport, 7));
            deviceSupportEntity.setRemind(remindSupportEntity);

            int bigDateSupport = recvData[startPos + KEY_VAL_Pos + 2];
            DeviceSupportEntity.BigDataSaveSupport bigDataSaveSupport = new DeviceSupportEntity.BigDataSaveSupport();
            bigDataSaveSupport.setSportDetail(HexUtil.binaryBitForByte(bigDateSupport, 0));
            bigDataSaveSupport.setHeartRate(HexUtil.binaryBitForByte(bigDateSupport, 1));
            bigDataSaveSupport.setCadence(HexUtil.binaryBitForByte(bigDateSupport, 2));
            bigDataSaveSupport.setTrain(HexUtil.binaryBitForByte(bigDateSupport, 3));
            bigDataSaveSupport.setSleep(HexUtil.binaryBitForByte(bigDateSupport, 4));
            bigDataSaveSupport.setTotalData(HexUtil.binaryBitForByte(bigDateSupport, 5));
            deviceSupportEntity.setBigData(bigDataSaveSupport);

            if (appDataLen >= 4) {
                Array.deviceSurport.BycicleField = recvData[startPos + KEY_VAL_Pos + 3];
                DeviceSupportEntity.BicycleSupport bicycleSupport = new DeviceSupportEntity.BicycleSupport();
                bicycleSupport.setBicycle(recvData[startPos + KEY_VAL_Pos + 3]);
                deviceSupportEntity.setBicycle(bicycleSupport);
            }
            if (appDataLen >= 5) {
                Array.deviceSurport.HeartField = recvData[startPos + KEY_VAL_Pos + 4];
                DeviceSupportEntity.HeartRateSupport heartRateSupport = new DeviceSupportEntity.HeartRateSupport();
                heartRateSupport.setHeartRate(recvData[startPos + KEY_VAL_Pos + 4]);
                deviceSupportEntity.setHeartRate(heartRateSupport);
            }
            if (appDataLen >= 6) {
                Array.deviceSurport.AntField = recvData[startPos + KEY_VAL_Pos + 5];
                DeviceSupportEntity.ANTSupport antSupport = new DeviceSupportEntity.ANTSupport();
                antSupport.setAnt(recvData[startPos + KEY_VAL_Pos + 5]);
                deviceSupportEntity.setAntSupport(antSupport);
            }
            parseRecieveDataCallback.onParseRecieveData(appCmd, 1, deviceSupportEntity);
            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备支持信息：" + deviceSupportEntity.toString());
        }
    }

    /**
     * 解析传输版本
     */
    public void DecodePublicVersionCmdid(int appCmd, int[] recvData, int startPos, int appDataLen) {
        if (isInRange(recvData, startPos + KEY_Pos, 1) && (recvData[startPos + KEY_Pos] == 1)) {
            if ((appDataLen == 1) && isInRange(recvData, startPos + KEY_Pos + KEY_VAL_Pos, 1)) {
                Array.transLayerVersion = recvData[startPos + KEY_Pos + KEY_VAL_Pos];
                parseRecieveDataCallback.onParseRecieveData(appCmd, 1, Array.transLayerVersion);//传输版本
            }
        }
    }

    /**
     * 解析体脂秤实时数据
     */
    public void decodePublicScaleRTData(int appCmd, int[] recvData, int startPos, int appDataLen) {
        int startPositionKey = startPos + KEY_VAL_Pos;
        int index;
        long launchTime;
        if (!isInRange(recvData, startPos + KEY_Pos, 1)) {
            return;
        }
        switch (recvData[startPos + KEY_Pos]) {
            case 1:
                if (!isInRange(recvData, startPositionKey, 9)) {
                    break;
                }
                int weight = HexUtil.byteIntArrayToInt(recvData[startPositionKey], recvData[startPositionKey + 1]);
                startPositionKey += 2;
                int weightUnit = HexUtil.byteIntArrayToInt(recvData[startPositionKey]);
                startPositionKey += 1;
                int eleImpedance = HexUtil.byteIntArrayToInt(recvData[startPositionKey], recvData[startPositionKey + 1]);
                startPositionKey += 2;
                int encryptImpedance = HexUtil.byteIntArrayToInt(recvData[startPositionKey],
                        recvData[startPositionKey + 1], recvData[startPositionKey + 2]);
                startPositionKey += 3;
                int deviceType = HexUtil.byteIntArrayToInt(recvData[startPositionKey]);

                long weightUTC = TimeUtils.getTimeChuo();
                ScaleRTEntity scaleRTEntity = new ScaleRTEntity();
                scaleRTEntity.setWeightUtc(weightUTC);
                scaleRTEntity.setWeight(weight / 100f);
                scaleRTEntity.setEleImpedance(eleImpedance / 10f);
                scaleRTEntity.setWeightUnit(weightUnit);
                scaleRTEntity.setEncryptImpedance(encryptImpedance / 10f);
                scaleRTEntity.setDeviceType(deviceType);
                parseRecieveDataCallback.onParseRecieveData(appCmd, 1, scaleRTEntity);
                break;
            case 2:
                startPositionKey = startPositionKey + 1;
                List<ScaleRTEntity> scaleRTEntityList;
                while (startPos + KEY_VAL_Pos + appDataLen > startPositionKey) {
                    scaleRTEntityList = new ArrayList<>();
                    ScaleRTEntity corning;
                    index = 0;
                    int dataLength = appDataLen / 13;
                    while (index < dataLength) {
                        if ((startPositionKey < 0) || ((startPositionKey + 11) >= recvData.length)) {
                            break;
                        }
                        corning = new ScaleRTEntity();
                        launchTime = HexUtil.byteIntArrayToInt(recvData[startPositionKey], recvData[startPositionKey + 1],
                                recvData[startPositionKey + 2], recvData[startPositionKey + 3])
                                - TimeUtils.getZoneOffset();
                        startPositionKey += 4;
                        weight = HexUtil.byteIntArrayToInt(recvData[startPositionKey], recvData[startPositionKey + 1]);
                        startPositionKey += 2;
                        eleImpedance = HexUtil.byteIntArrayToInt(recvData[startPositionKey], recvData[startPositionKey + 1]);
                        startPositionKey += 2;
                        encryptImpedance = HexUtil.byteIntArrayToInt(recvData[startPositionKey],
                                recvData[startPositionKey + 1], recvData[startPositionKey + 2]);
                        startPositionKey += 3;
                        deviceType = HexUtil.byteIntArrayToInt(recvData[startPositionKey]);
                        // 每条记录13字节，最后一个字节不解析
                        startPositionKey += 2;

                        corning.setWeightUtc(launchTime * 1000L);
                        corning.setWeight(weight / 100f);
                        corning.setEleImpedance(eleImpedance / 10f);
                        corning.setEncryptImpedance(encryptImpedance / 10f);
                        corning.setDeviceType(deviceType);
                        scaleRTEntityList.add(corning);
                        index++;
                    }
                    if (scaleRTEntityList.isEmpty()) {
                        break;
                    }
                    parseRecieveDataCallback.onParseRecieveData(appCmd, 2, scaleRTEntityList);
                }
                break;
            default:
                ;
        }
    }

    /**
     * 解析获取或下载HUB扩展功能时， HUB返回的数据。
     */
    public void decodePublicHubDataCmdId(int appCmd, int[] recvData, int startPos, int appDataLen) {
        int startPositionKey = startPos + KEY_VAL_Pos;
        if (!isInRange(recvData, startPos + KEY_Pos, 1) || !isInRange(recvData, startPositionKey, appDataLen)) {
            return;
        }
        Object object = null;
        int key = recvData[startPos + KEY_Pos];
        int value = (startPositionKey < recvData.length) ? recvData[startPositionKey] : 0;
        switch (key) {
            case 1:
                object = LoginStatus.getInstance(value);
            case 3:
                if (null == object) {
                    object = WifiWorkingMode.getInstance(value);
                }
            case 6:
                if (null == object) {
                    object = InternalOrExternalNetMode.getInstance(value);
                }
                Log.i(TAG, "decodePublicHubDataCmdId key:" + key + " object:" + object);
                if ((1 == appDataLen) && (null != object)) {
                    parseRecieveDataCallback.onParseRecieveData(appCmd, key, object);
                }
                break;
            case 2:
                Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_LOGIN_PWD.");
                if (appDataLen >= 1) {
                    int dataLength = value;
                    startPositionKey += 1;
                    if (dataLength == 0) {
                        parseRecieveDataCallback.onParseRecieveData(appCmd, key, dataLength);
                    } else if ((dataLength == 1) && (appDataLen >= 7) && (appDataLen <= 21)
                            && ((startPositionKey + appDataLen - 1) <= recvData.length)) {
                        byte[] loginPwdBytes = HexUtil.byteIntArrayToByteArray(startPositionKey, appDataLen - 1, recvData);
                        if (null == loginPwdBytes) {
                            return;
                        }
                        String loginPwd = HexUtil.getASCIIString(loginPwdBytes);
                        if (TextUtils.isEmpty(loginPwd)) {
                            return;
                        }

                        parseRecieveDataCallback.onParseRecieveData(appCmd, key, loginPwd);
                    }
                }
                break;
            case 4:
                Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_WIFI_STA_INFO.");
                if ((appDataLen >= 6) && (appDataLen <= 68)) {
                    int dataLength = recvData[startPositionKey];
                    startPositionKey += 1;
                    if ((dataLength > 32)
                            || ((startPositionKey + dataLength) > recvData.length)) {
                        return;
                    }
                    byte[] staNameBys = HexUtil.byteIntArrayToByteArray(startPositionKey, dataLength, recvData);
                    if (null == staNameBys) {
                        return;
                    }
                    String staName = new String(staNameBys);
                    if ("\u0000".equals(staName)) {
                        staName = null;
                    }
                    startPositionKey += dataLength;
                    if ((startPositionKey + 3) > recvData.length) {
                        return;
                    }
                    WifiStaInfo.AuthMode authMode = WifiStaInfo.AuthMode.getInstance(recvData[startPositionKey]);
                    startPositionKey += 1;
                    WifiStaInfo.EncryptionAlgorithm encryptAlgo = WifiStaInfo.EncryptionAlgorithm.getInstance(recvData[startPositionKey]);
                    startPositionKey += 1;
                    dataLength = recvData[startPositionKey];
                    startPositionKey += 1;
                    if ((dataLength > 32)
                            || ((startPositionKey + dataLength) > recvData.length)) {
                        return;
                    }
                    byte[] staPwdBytes = HexUtil.byteIntArrayToByteArray(startPositionKey, dataLength, recvData);
                    if (null == staPwdBytes) {
                        return;
                    }
                    String pwd = new String(staPwdBytes);
                    if ("\u0000".equals(pwd)) {
                        pwd = null;
                    }
                    WifiStaInfo wifiStaInfo = new WifiStaInfo(staName, pwd, authMode, encryptAlgo);
                    if (!WifiStaInfo.isValid(wifiStaInfo)) {
                        return;
                    }
                    parseRecieveDataCallback.onParseRecieveData(appCmd, key, wifiStaInfo);
                }
                break;
            case 5:
                Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_WIFI_SOCKET_INFO.");
                if ((appDataLen >= 7) && (appDataLen <= 77)) {
                    boolean remote_server_en = (0 == value) ? true : false;
                    startPositionKey += 1;
                    WifiSocketInfo.NetworkProtocol net_protocol = WifiSocketInfo.NetworkProtocol.getInstance(recvData[startPositionKey] - 1);
                    startPositionKey += 1;
                    WifiSocketInfo.NetworkRole net_role = WifiSocketInfo.NetworkRole.getInstance(recvData[startPositionKey] - 1);
                    startPositionKey += 1;
                    int des_ip_length = recvData[startPositionKey];
                    startPositionKey += 1;
                    if ((des_ip_length > 67)
                            || ((startPositionKey + des_ip_length + 1) > recvData.length)) {
                        return;
                    }
                    byte[] des_ip_bytes = HexUtil.byteIntArrayToByteArray(startPositionKey, des_ip_length, recvData);
                    if (null == des_ip_bytes) {
                        return;
                    }
                    String des_ip = new String(des_ip_bytes);
                    startPositionKey += des_ip_length;
                    int port_length = recvData[startPositionKey];
                    startPositionKey += 1;
                    if ((port_length > 5)
                            || ((startPositionKey + port_length) > recvData.length)) {
                        return;
                    }
                    byte[] port_bytes = HexUtil.byteIntArrayToByteArray(startPositionKey, port_length, recvData);
                    if (null == port_bytes) {
                        return;
                    }
                    int port;
                    try {
                        port = Integer.valueOf(new String(port_bytes));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    WifiSocketInfo wifiSocketInfo = new WifiSocketInfo(des_ip, port, net_protocol, net_role);
                    GetOrSetWifiSocketInfo getOrSetWifiSocketInfo = new GetOrSetWifiSocketInfo(false, remote_server_en, wifiSocketInfo);
                    if (!GetOrSetWifiSocketInfo.isValid(getOrSetWifiSocketInfo)) {
                        return;
                    }
                    parseRecieveDataCallback.onParseRecieveData(appCmd, key, getOrSetWifiSocketInfo);
                }
                break;
            case 7:
                Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_REMARKS_INFO.");
                if ((appDataLen >= 1) && (appDataLen <= 40)) {
                    byte[] remarksBytes = HexUtil.byteIntArrayToByteArray(startPositionKey, appDataLen, recvData);
                    parseRecieveDataCallback.onParseRecieveData(appCmd, key, remarksBytes);
                }
                break;
            case 8:
                Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_IP.");
                if (appDataLen >= 6) {
                    int dataLength = value;
                    startPositionKey += 1;
                    if ((startPositionKey + dataLength + 1) > recvData.length) {
                        return;
                    }
                    byte[] ipAddrBytes = HexUtil.byteIntArrayToByteArray(startPositionKey, dataLength, recvData);
                    if (null == ipAddrBytes) {
                        return;
                    }
                    String ipAddr = new String(ipAddrBytes);
                    startPositionKey += dataLength;
                    dataLength = recvData[startPositionKey];
                    startPositionKey += 1;
                    if ((startPositionKey + dataLength + 1) > recvData.length) {
                        return;
                    }
                    byte[] sub_mask_bytes = HexUtil.byteIntArrayToByteArray(startPositionKey, dataLength, recvData);
                    if (null == sub_mask_bytes) {
                        return;
                    }
                    String sub_mask = new String(sub_mask_bytes);
                    startPositionKey += dataLength;
                    dataLength = recvData[startPositionKey];
                    startPositionKey += 1;
                    if ((startPositionKey + dataLength) > recvData.length) {
                        return;
                    }
                    byte[] gateway_addr_bytes = HexUtil.byteIntArrayToByteArray(startPositionKey, dataLength, recvData);
                    if (null == gateway_addr_bytes) {
                        return;
                    }
                    String gateway_addr = new String(gateway_addr_bytes);
                    HubIpInfo hubIpInfo = new HubIpInfo(ipAddr, sub_mask, gateway_addr);
                    if (!HubIpInfo.isValid(hubIpInfo)) {
                        return;
                    }
                    parseRecieveDataCallback.onParseRecieveData(appCmd, key, hubIpInfo);
                }
                break;
            case 9:
                Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_SCANED_WIFI_LIST.");
                if ((appDataLen >= 4) && (appDataLen <= 83)) {
                    int totalPkgNum = value;
                    startPositionKey += 1;
                    int pkgIndex = recvData[startPositionKey];
                    startPositionKey += 1;
                    int wifiModelVal = recvData[startPositionKey];
                    WifiModel wifiModel = WifiModel.getInstance(wifiModelVal);
                    if (null == wifiModel) {
                        return;
                    }
                    startPositionKey += 1;
                    byte[] wifiListBytes = HexUtil.byteIntArrayToByteArray(startPositionKey, appDataLen - 3, recvData);
                    if (null == wifiListBytes) {
                        return;
                    }
                    String wifiInfoStr = HexUtil.getUTF_8String(wifiListBytes);
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_SCANED_WIFI_LIST." + " pkgIndex:" + pkgIndex + " totalPkgNum:" + totalPkgNum
                            + " wifiInfoStr:\n" + wifiInfoStr);
                    if (TextUtils.isEmpty(wifiInfoStr)) {
                        return;
                    }
                    WifiListData wifiListData = new WifiListData(totalPkgNum, pkgIndex, wifiModel, wifiInfoStr);
                    parseRecieveDataCallback.onParseRecieveData(appCmd, key, wifiListData);
                }
                break;
            case 10:
                Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_WIFI_STATUS.");
                if (appDataLen == 2) {
                    WifiStatus.WifiConfigStatus wifiConfigStatus = WifiStatus.WifiConfigStatus.getInstance(recvData[startPositionKey]);
                    startPositionKey += 1;
                    WifiStatus.WifiConnectionStatus wifiConnectionStatus = WifiStatus.WifiConnectionStatus.getInstance(recvData[startPositionKey]);
                    WifiStatus wifiStatus = new WifiStatus(wifiConfigStatus, wifiConnectionStatus);
                    if (!WifiStatus.isValid(wifiStatus)) {
                        return;
                    }
                    parseRecieveDataCallback.onParseRecieveData(appCmd, key, wifiStatus);
                }
                break;
            default:
                ;
        }
    }

    public void DecodePrivateUnknowCmdid(int appCmd, int[] recvData, int startPos, int appDataLen) {
        if (!isInRange(recvData, startPos + KEY_Pos, 1)) {
            return;
        }
        switch (recvData[KEY_Pos + startPos]) {
            default:
                ;
        }
    }

    private static boolean isInRange(int[] data, int from, int count) {
        return (null != data) && (from >= 0) && (count >= 0) && (from + count <= data.length);
    }

    private static final int KEY_Pos = 0;//第1个字节为key
    private static final int KEY_VAL_Pos = KEY_Pos + 3;//从第四个字节开始为key_val；

    private static final int ACK_MSK = (0x03);//ACK码掩码
    private static final int CONFIRM_ACK_MSK = (0x01);//返回数据确认ACK码掩码

    private static final int ACK_SUCCESS = (0x00);//ACK码，成功
    private static final int ACK_LEN_VALID_ERROR = (0x01);//长度错误
}
