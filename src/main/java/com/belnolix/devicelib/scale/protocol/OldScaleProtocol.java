/*
 * Decodes packets from the older scale protocol and encodes app settings into packets for it.
 * onDataToApp reads the command byte and routes each packet through handleScaleData, then always
 * through handleScaleRespose. Single-packet commands are acknowledged and reported at once.
 * Multi-packet commands go to the OldScaleAnalyzer, which buffers them and reports them when the
 * final packet arrives. initProtocol must run before any packet arrives, because commands 3, 5 and
 * 7 use the analyzer it creates.
 */
package com.belnolix.devicelib.scale.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.scale.api.entity.EditUserEntity;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.protocol.OldScaleAnalyzer;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.List;
import java.util.UUID;

/**
 * function:旧秤协议类
 * @see ScaleProtocol
 */
public class OldScaleProtocol extends CommonProtocol {
    private static final String TAG = OldScaleProtocol.class.getSimpleName();
    /**
     * Created in initProtocol with this object as its callback, so the analyzer's parsed results
     * come back out through onAnalyzedData.
     */
    private OldScaleAnalyzer scaleAnalyzer = null;

    public OldScaleProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack){
        super(protocolDataCallback, dataChangeCallBack);
    }

    @Override
    public void initProtocol() {
        scaleAnalyzer = new OldScaleAnalyzer(this);

    }

    @Override
    public void onDataToApp(byte [] value, UUID owner, String uuid) {
        // Byte index 2 holds the command type, so packets shorter than three bytes throw here.
        int cmdType = HexUtil.byteArrayToInt(value[2]);
        String hexData = HexUtil.encodeHexStr(value);
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传数据==" + hexData);

        // Data handling runs first and the response-code check always runs after it, so one packet
        // can produce both a 1002 report and a 1003 report.
        handleScaleData(value, hexData, cmdType);
        handleScaleRespose(hexData);
    }

    /**
     * 底层秤的数据
     */
    private void handleScaleData(byte[] value, String hexData, int cmdType){
        // Commands 2, 4 and 6 fit in one packet: each is acknowledged and then decoded and
        // reported as (1002, command). Commands 3, 5 and 7 can span several packets. Other command
        // values add nothing here.
        switch (cmdType){
            case 2:{
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传稳定体重==" + hexData);
                byte[] bytes = ScaleProtocolDecode.protocol_1_6_getActionData(hexData);
                dataChangeCallBack.onDataToDevice(bytes,"ID_FC00_FC23");
                onAnalyzedData(1002, 2,  ScaleProtocolDecode.protocol_2_2_getStableWeightData(hexData));
                break;
            }
            case 3:{
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤脂肪数据数据==" + hexData);
                // The packet is acknowledged only when the high and low nibbles of byte 3 match;
                // the analyzer treats that same flag as the end of the sequence.
                boolean isResponse = Utils.High4BitEqualLow4Bit(value[3]);
                if (isResponse) {
                    byte[] bytes = ScaleProtocolDecode.protocol_1_6_getActionData(hexData);
                    dataChangeCallBack.onDataToDevice(bytes ,"ID_FC00_FC23");
                }
                scaleAnalyzer.handleFatData(isResponse, hexData);
                break;
            }
            case 4: {
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传设备信息==" + hexData);
                byte[] bytes = ScaleProtocolDecode.protocol_1_6_getActionData(hexData);
                dataChangeCallBack.onDataToDevice(bytes ,"ID_FC00_FC23");
                onAnalyzedData(1002, 4,  ScaleProtocolDecode.protocol_2_4_getDeviceInfo(hexData));
                break;
            }
            case 5:{
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传用户信息==" + hexData);
                boolean isResponse = Utils.High4BitEqualLow4Bit(value[3]);
                if (isResponse) {
                    byte[] bytes = ScaleProtocolDecode.protocol_1_6_getActionData(hexData);
                    dataChangeCallBack.onDataToDevice(bytes,"ID_FC00_FC23");
                }
                // The analyzer appends this packet's payload and parses the whole buffer only when
                // isResponse is true.
                scaleAnalyzer.handleUserData(isResponse, hexData);
                break;
            }
            case 6:{
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传设备时间==" + hexData);
                byte[] bytes = ScaleProtocolDecode.protocol_1_6_getActionData(hexData);
                dataChangeCallBack.onDataToDevice(bytes,"ID_FC00_FC23");
                onAnalyzedData(1002, 6,  ScaleProtocolDecode.protocol_2_6_getDeviceTime(hexData));
                break;
            }
            case 7:{
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传历史数据==" + hexData);
                boolean isResponse = Utils.High4BitEqualLow4Bit(value[3]);
                if (isResponse) {
                    byte[] bytes = ScaleProtocolDecode.protocol_1_6_getActionData(hexData);
                    dataChangeCallBack.onDataToDevice(bytes,"ID_FC00_FC23");
                }
                scaleAnalyzer.handleHistoryData(isResponse, hexData);
                break;
            }
            default:
                break;
        }
    }

    private void handleScaleRespose(String hexData){
        // A return of -1 means the packet carries no response code, so nothing is reported.
        int resposeCode = ScaleProtocolDecode.protocol_2_2_9_getDeviceResponse(hexData);
        if (resposeCode != -1) {
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "秤应答码 resposeCode== " + resposeCode);
            // The code is passed both as the subtype and as the payload of the 1003 report.
            onAnalyzedData(1003, resposeCode, resposeCode);
        }
    }

    @Override
    public void pushAPPDataToAnalyzer(int dataType, int dateSubtype, Object obj){
        // Only type 1001 (settings) is handled; every other dataType is silently dropped.
        switch (dataType){
            case 1001:{
                sendSettingInfo(dateSubtype, obj);
                break;
            }
        }
    }

    /**
     * 发送配置数据模块
     */
    private void sendSettingInfo(int dateSubtype, Object obj){
        // obj must match the subtype's expected type (Long, List of BUserInfo, Integer,
        // EditUserEntity), or the cast throws ClassCastException. Subtypes other than 1, 2, 3 and
        // 5 send nothing.
        switch (dateSubtype){
            case 1:{
                byte[] bytes = ScaleProtocolDecode.protocol_1_1_setTime((Long)obj);
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发同步时间数据");
                onDataToDevice(bytes,"ID_FC00_FC23");
                break;
            }
            case 2: {
                List<byte[]> bytes = ScaleProtocolDecode.protocol_1_2_synUserInfo((List<BUserInfo>) obj);
                // The user list is encoded as several packets, which are sent in list order, one
                // call per packet.
                for (byte[] byteValue : bytes) {
                    Log.e(TAG, HexUtil.encodeHexStr(byteValue));
                    LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发同步用户信息数据");
                    onDataToDevice(byteValue,"ID_FC00_FC23");
                }
                break;
            }
            case 3: {
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发设置单位数据");
                byte[] bytes = ScaleProtocolDecode.protocol_1_3_setDeviceParam((Integer)obj);
                onDataToDevice(bytes,"ID_FC00_FC23");
                break;
            }
            case 5: {
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发设置用户信息数据");
                EditUserEntity entity = (EditUserEntity) obj;
                byte[] bytes = ScaleProtocolDecode.protocol_1_5_ediitUserNumberData(entity.getUserInfo(), entity.getEditState());
                onDataToDevice(bytes,"ID_FC00_FC23");
                break;
            }
        }
    }

}
