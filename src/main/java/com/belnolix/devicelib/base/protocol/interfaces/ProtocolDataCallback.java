package com.belnolix.devicelib.base.protocol.interfaces;

import java.util.UUID;

/**
 * 协议数据回调：设备原始数据与解析后的数据
 */
public interface ProtocolDataCallback {

    void onDeviceData(byte[] data, UUID charUUID, String address);

    /**
     * @param cmdid command of the reply, such as 1 real-time, 3 support, 4 history, 5 version
     * @param key   sub key of the reply
     * @param value decoded value
     */
    void onAnalyzedData(int cmdid, int key, Object value);
}
