/*
 * Hub-configuration protocol layer that holds back outgoing commands until the device is ready and
 * reassembles multi-packet Wi-Fi scan results. Outgoing commands pass checkIsIntercept, then go to
 * the ProtocolManager created in initProtocol, so initProtocol must run before any push or
 * incoming data. Incoming bytes go to that manager, which is given this object as both of its
 * callbacks. Decoded frames come back through onAnalyzedData: a transport-version report (command
 * 5, key 1) marks the protocol ready. Wi-Fi list fragments (command 8, key 9) are collected and
 * emitted as one ScannedWifiInfo list. The readiness flag and the fragment list are shared between
 * the send and receive paths.
 */
package com.belnolix.devicelib.hubconfig.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiListData;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HubConfigProtocol extends CommonProtocol {

    private static final String TAG = "HubConfigProtocol";

    /**
     * Starts false, so only command 7 keys 1 to 12 are sent until the device reports its transport
     * version.
     */
    private boolean isProtocolReady = false;
    /**
     * Starts true, and is set true again when the app requests supported types. The version report
     * makes the protocol ready only while this flag is true.
     */
    private boolean isPairedSuccess = true;

    private ProtocolManager protocolManager;
    /**
     * Holds fragments of the current Wi-Fi scan. It is cleared when a scan request (command 7, key
     * 9) is sent and when a fragment with index 0 arrives.
     */
    private List<WifiListData> wifiListDataList = new ArrayList<>();

    public HubConfigProtocol() {
    }

    public HubConfigProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback,dataChangeCallBack);
    }

    @Override
    public void initProtocol() {
        // Passing this object as both callbacks routes decoded frames back here. Both
        // pushAPPDataToAnalyzer and onDataToApp dereference protocolManager, so they need this
        // call first.
        protocolManager = new ProtocolManager(this,this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "手环创建协议对象");
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdId, int sonCmdId, Object object) {


        // A blocked command is dropped silently, and the caller gets no error.
        boolean isIntercept = isInterceptCommand(cmdId,sonCmdId);
        if (isIntercept){//协议没准备好不允许下发指令
            return;
        }

        protocolManager.pushAPPDataToAnalyzer(cmdId,sonCmdId,object);

        //App获取设备支持类型
        if (cmdId == 0x01 && sonCmdId == 0x11) {
            LogUtils.i(TAG,BleConstanst.BLE_FLOW_KEY_CONNECT,"APP获取设备支持类型");
            isPairedSuccess = true;
        }

        // Sending a new scan request discards fragments left from any earlier, unfinished scan.
        if (7 == cmdId && 9 == sonCmdId) {
            wifiListDataList.clear();
        }
    }

    @Override
    public void onDataToApp(byte[] data, UUID characterUUID,String macAddress) {
        protocolManager.onDataToApp(data,characterUUID,macAddress);
    }

    @Override
    public void onAnalyzedData(int cmdId, int sonCmdId, Object object) {
        // Only Wi-Fi list fragments are held back from the parent. They are forwarded later as one
        // assembled list.
        boolean isInterceptAnalyze = false;
        switch (cmdId) {
            case 3:
                onParseRecieveGetRtDataHandle(cmdId,sonCmdId,object);
                break;
            case 5:
                onParseRecieveVersionHandle(sonCmdId, object);
                break;
            case 8:
                if (9 == sonCmdId){
                    isInterceptAnalyze = true;
                }
                onParseReceiveHubDataHandle(cmdId,sonCmdId,object);
                break;
            default:
                break;
        }

        if (!isInterceptAnalyze){
            super.onAnalyzedData(cmdId, sonCmdId, object);
        }
    }

    /**
     * 协议层拦截未完成配对连接的数据下发
     * @param cmd 下发帧的一级标签
     * @param sonCmd 下发帧的二级标签
     * @return true拦截，false不拦截
     */
    private boolean isInterceptCommand(int cmd, int sonCmd) {
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmd + "  Key==" + sonCmd);
        boolean checkIsIntercept = checkIsIntercept(cmd, sonCmd);
        if (checkIsIntercept) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
        }
        return checkIsIntercept ;
    }

    private boolean checkIsIntercept(int cmd, int sonCmdId) {

        // Everything is blocked by default until ready, while command 7 keys 1 to 12 always pass.
        // For example, before readiness, command 7 key 9 returns false (sent) and command 7 key 13
        // returns true (blocked); after readiness, every command returns false.
        boolean checkResult = !isProtocolReady;

        if (cmd == 7) {
            switch (sonCmdId) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    checkResult = false;
                    break;
                default:
                    break;
            }
        }


        return checkResult;
    }

    /**
     * 传输层协议版本号
     * @param sonCmdID
     * @param object
     */
    private void onParseRecieveVersionHandle(int sonCmdID, Object object) {

        if (sonCmdID == 0x01) {
            // The payload for this key is cast straight to int, so it must be an Integer.
            int version = ((int) object);
            LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + version);
            // Because isPairedSuccess starts true, the first version report is enough to make the
            // protocol ready.
            if (isPairedSuccess) {//配对成功
                isProtocolReady = true;
            }
        }
    }

    /**
     * 解析Hub收数逻辑
     * @param cmdId 一级标签
     * @param sonCmdId 二级标签
     * @param object 需要解析的数据对象
     */
    private void onParseReceiveHubDataHandle(int cmdId, int sonCmdId, Object object) {

        if (sonCmdId == 9){

            // Payloads of other types under key 9 are ignored. Since onAnalyzedData skips the
            // parent for this key, nothing is forwarded for them.
            if (object instanceof WifiListData){

                WifiListData wifiListData = (WifiListData) object;

                if (wifiListData.getPkgIndex() == 0){
                    wifiListDataList.clear();
                }
                wifiListDataList.add(wifiListData);

                // The list is assembled when the index equals the total count, so with a total of
                // 2 the fragments indexed 0, 1 and 2 are joined in the order they arrived.
                if (wifiListData.getPkgIndex() == wifiListData.getTotalPkgNum()){//表示接收完所有的Wi-Fi列表数据包
                    StringBuffer stringBuffer = new StringBuffer();
                    for (WifiListData wifiData : wifiListDataList){
                        if (!TextUtils.isEmpty(wifiData.getScannedWifiInfoStr())){
                            stringBuffer.append(wifiData.getScannedWifiInfoStr());
                        }
                    }

                    // Carriage returns are stripped so that CRLF and LF line endings split the
                    // same way.
                    String scannedWifiStr = stringBuffer.toString().replace("\r","");
                    String[] wifiStrArr = scannedWifiStr.split("\n");
                    Log.i(TAG,"接收完Wi-Fi列表，stringBuffer:" + stringBuffer);

                    // The first three lines are not entries, so text with fewer than three lines
                    // emits nothing.
                    if (wifiStrArr == null || wifiStrArr.length < 3){//通过分行符拆分后的字符串数组无效
                        return;
                    }

                    List<ScannedWifiInfo> scannedWifiInfoList = new ArrayList<>();

                    // Each later line is comma-separated: channel, two text fields passed as they
                    // are, an auth field, and the RSSI.
                    for (int i = 3; i < wifiStrArr.length; i++){ //从第3个数据开始解析

                        if (TextUtils.isEmpty(wifiStrArr[i])){
                            continue;
                        }

                        String[] wifiInfoStrArr = wifiStrArr[i].split(",");
                        // A line with fewer than five fields, or with a non-numeric channel or
                        // RSSI, is skipped rather than failing the whole list. For example,
                        // "6,a,b,c,-50" gives channel 6 and RSSI -50.
                        if (wifiInfoStrArr == null || wifiInfoStrArr.length < 5){
                            continue;
                        }

                        Integer channel;
                        Integer rssi;
                        try {
                            channel = Integer.parseInt(wifiInfoStrArr[0]);//当前Wi-Fi的信道
                            rssi = Integer.parseInt(wifiInfoStrArr[4]);//当前Wi-Fi的信号强度
                        }catch (Exception e){
                            e.printStackTrace();
                            continue;
                        }

                        // Field 3 feeds both the auth mode lookup and the encryption algorithm
                        // lookup.
                        ScannedWifiInfo scannedWifiInfo = new ScannedWifiInfo(channel,wifiInfoStrArr[1],wifiInfoStrArr[2],
                                WifiStaInfo.AuthMode.getAuthMode(wifiInfoStrArr[3]),WifiStaInfo.EncryptionAlgorithm.getEncryptionAlgorithm(wifiInfoStrArr[3]),rssi);

                        if (ScannedWifiInfo.isValid(scannedWifiInfo)){
                            scannedWifiInfoList.add(scannedWifiInfo);
                        }
                    }


                    // This calls the parent directly under the same command and key, avoiding this
                    // class's interception. The list can be empty if every line was skipped.
                    super.onAnalyzedData(cmdId,sonCmdId,scannedWifiInfoList);
                }

            }

        }
    }

    private void onParseRecieveGetRtDataHandle(int cmdID, int sonCmdID, Object data) {

    }
}
