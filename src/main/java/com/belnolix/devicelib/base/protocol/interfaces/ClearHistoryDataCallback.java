/*
 * Callback taking a command type, data type and value; BleDecodeData implements it to restart
 * history collection.
 */
package com.belnolix.devicelib.base.protocol.interfaces;

/**
 * 清除历史数据缓存
 */
public interface ClearHistoryDataCallback {

    void onClearHistoryData(int cmdType, int dataType, Object data);
}
