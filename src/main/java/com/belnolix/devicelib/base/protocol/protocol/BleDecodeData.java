/*
 * Turns one received device packet into per-key decode calls. decodeDeviceData unpacks the byte
 * list to unsigned ints, walks the key segments and hands each one to decodeKey. decodeKey picks
 * the real-time or history sub-decoder by the command byte. Both sub-decoders share the one
 * ParseRecieveDataCallback set here. A history-clear call sets a static flag on Array and then
 * resets the history decoder.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.List;

/**
 * 设备数据解析入口：包格式 [cmd][ver] 后跟若干 [key][flags][len][value...]，
 * 按 cmd 把每个 key 段交给实时或历史数据解析。
 */
public class BleDecodeData implements ClearHistoryDataCallback {

    private static final String TAG = "BleDecodeData";
    private static final int CMDID_Pos = 0;
    private static final int FIRST_KEY_Pos = 2;
    private static final int KEY_HEADER_LEN = 3;
    private static final int KEY_VAL_LEN_Pos = 2;

    private BleDecodeRtData bleDecodeRtData = new BleDecodeRtData();
    private BleDecodeNrtData bleDecodeNrtData = new BleDecodeNrtData();
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback;

    public void setParseRecieveDataCallback(AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
        // Both sub-decoders exist from construction and get the same callback, so calling this
        // again replaces it everywhere.
        bleDecodeRtData.setParseRecieveDataCallback(parseRecieveDataCallback);
        bleDecodeNrtData.setParseRecieveDataCallback(parseRecieveDataCallback);
    }

    /**
     * @param isNrt history data joined from several packets. For a single packet the transport
     *              layer is asked to go on with the packets still waiting behind it.
     */
    public void decodeDeviceData(List<Byte> data, int len, boolean isNrt) {
        int[] recvData = new int[len];
        // Masking with 0xFF turns signed bytes into 0 to 255, so a length byte of 0xC8 counts as
        // 200, not -56. data must hold at least len elements.
        for (int i = 0; i < len; i++) {
            recvData[i] = data.get(i) & 0xFF;
        }
        if (len > CMDID_Pos) {
            int cmd = recvData[CMDID_Pos];
            // Each step skips the three header bytes plus the value length. With len 10 and bytes
            // 1,v,5,f,2,a,b,7,f,0, the keys at positions 2 and 7 are decoded, then pos reaches 10
            // and the loop stops. A trailing fragment shorter than a header is ignored.
            for (int pos = FIRST_KEY_Pos; pos + KEY_HEADER_LEN <= len; pos += KEY_HEADER_LEN + recvData[pos + KEY_VAL_LEN_Pos]) {
                decodeKey(cmd, recvData, pos, recvData[pos + KEY_VAL_LEN_Pos]);
            }
        }
        // Runs even when the packet was empty or held no whole key; history packets skip it.
        if (!isNrt && parseRecieveDataCallback != null) {
            parseRecieveDataCallback.onParseRecieveDataComplete();
        }
    }

    private void decodeKey(int cmd, int[] recvData, int pos, int keyLen) {
        LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "cmd==" + cmd + " key==" + recvData[pos] + " len==" + keyLen);
        // Commands 4 and 7 go to the history decoder, every other listed command goes to a
        // real-time method, and any unlisted command goes to the private handler.
        switch (cmd) {
            case 1:
                bleDecodeRtData.DecodePublicRtDataCmdid(cmd, recvData, pos, keyLen);
                break;
            case 2:
                bleDecodeRtData.DecodePublicFindPhoneCmdid(cmd, recvData, pos, keyLen);
                break;
            case 3:
                bleDecodeRtData.DecodePublicGetRtDatCmdid(cmd, recvData, pos, keyLen);
                break;
            case 4:
            case 7:
                bleDecodeNrtData.DecodePublicGetNrtDataCmdid(cmd, recvData, pos, keyLen);
                break;
            case 5:
                bleDecodeRtData.DecodePublicVersionCmdid(cmd, recvData, pos, keyLen);
                break;
            case 6:
                bleDecodeRtData.decodePublicScaleRTData(cmd, recvData, pos, keyLen);
                break;
            case 8:
                bleDecodeRtData.decodePublicHubDataCmdId(cmd, recvData, pos, keyLen);
                break;
            default:
                bleDecodeRtData.DecodePrivateUnknowCmdid(cmd, recvData, pos, keyLen);
                break;
        }
    }

    /**
     * Called when history (4) or files (6) are requested, so a new collection begins.
     */
    @Override
    public void onClearHistoryData(int cmdType, int dataType, Object data) {
        // The flag is static, so every user of Array sees it; it is set before the history decoder
        // resets.
        Array.isGettingNrtData = true;
        bleDecodeNrtData.onClearHistoryData(cmdType, dataType, data);
    }
}
