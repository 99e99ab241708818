/*
 * Collects the payloads of multi-packet old-protocol messages (history, fat and user info) in a
 * separate buffer for each kind. Each handler first appends the packet's payload. When the
 * last-packet flag is set, it decodes the whole buffer, reports a non-empty result as (1002,
 * 7/3/5), and then starts a new buffer. The buffers are held between calls, so packets of one kind
 * must arrive in order and must not be interleaved with a second message of the same kind.
 */
package com.belnolix.devicelib.scale.protocol.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.List;

/**
 * function:旧秤协议解析
 */
public class OldScaleAnalyzer{
    private static final String TAG = OldScaleAnalyzer.class.getSimpleName();
    private ProtocolDataCallback protocolDataCallback = null;
    /**
     * Each buffer holds the concatenated payload hex of packets received since that kind's last
     * final packet.
     */
    private StringBuffer fatInfoCollection = new StringBuffer();
    private StringBuffer historyDataCollection = new StringBuffer();
    private StringBuffer mUserInfoCollection = new StringBuffer();
    public OldScaleAnalyzer(ProtocolDataCallback protocolDataCallback){
        this.protocolDataCallback = protocolDataCallback;
    }

    /**
     * 保存字符串信息
     */
    private String subStringToColletion(StringBuffer collectionString,String mString){
        // Drops the first 8 hex characters (4 header bytes) and the last 2 (1 trailing byte). For
        // example, a 10-byte packet is 20 characters, and characters 8 to 17 are kept, a 5-byte
        // payload. Strings shorter than 10 characters throw.
        String contentString = mString.substring(8,mString.length()-2);
        collectionString.append(contentString);
        return contentString;
    }

    /**
     * 处理历史的数据
     */
    public void handleHistoryData(boolean isResponse,String hexData) {
        subStringToColletion(historyDataCollection,hexData);
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "历史数据信息"+hexData+"----是否最后一个数据包，并应答设备"+isResponse);
        if(isResponse){

            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "合并好的历史数据信息"+historyDataCollection.toString());
            BHistoryDataInfo historyDataInfo = ScaleProtocolDecode.protocol_2_7_getHistoryData(historyDataCollection.toString());
            if(historyDataInfo != null){
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "解析好的历史数据信息数据" + historyDataInfo.toString());
                protocolDataCallback.onAnalyzedData(1002, 7, historyDataInfo);

            }

            // The buffer is reset even when decoding returns null, so a bad sequence is never
            // carried into the next one.
            historyDataCollection = new StringBuffer();
        }
    }

    /**
     * 处理脂肪的数据
     */
    public void handleFatData(boolean isResponse,String hexData) {
        subStringToColletion(fatInfoCollection,hexData);
        Log.i(TAG, "脂肪信息" + hexData + "----是否最后一个数据包，并应答设备" + isResponse);
        if(isResponse) {
            // An empty buffer is returned early with nothing to reset; a null decode result still
            // clears the buffer before returning.
            if (TextUtils.isEmpty(fatInfoCollection.toString())) {
                return;
            }
            BUserFatInfo mUser = ScaleProtocolDecode.protocol_2_3_getFatInfo(fatInfoCollection.toString());
            if (mUser == null) {
                fatInfoCollection = new StringBuffer();
                return;
            }
            protocolDataCallback.onAnalyzedData(1002, 3, mUser);
            fatInfoCollection = new StringBuffer();
        }
    }

    /**
     * 处理用户的数据
     */
    public void handleUserData(boolean isResponse,String hexData) {
        subStringToColletion(mUserInfoCollection,hexData);
        Log.i(TAG, "用户信息" + hexData + "----是否最后一个数据包，并应答设备" + isResponse);
        if(isResponse){

            List<BUserInfo> mUsers = ScaleProtocolDecode.protocol_2_5_getUserInfo(mUserInfoCollection.toString());
            // A null or empty user list is treated as nothing to report, but the buffer is still
            // cleared.
            if (mUsers == null || mUsers.size() <= 0) {
                mUserInfoCollection = new StringBuffer();
                return;
            }
            protocolDataCallback.onAnalyzedData(1002, 5,  mUsers);
            mUserInfoCollection = new StringBuffer();
        }
    }
}
