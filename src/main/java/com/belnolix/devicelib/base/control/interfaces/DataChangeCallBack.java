package com.belnolix.devicelib.base.control.interfaces;

import java.util.UUID;

/**
 * 数据流转回调：APP数据下发、编码数据写入设备、设备数据上传
 */
public interface DataChangeCallBack {

    void pushAPPDataToAnalyzer(int cmdid, int key, Object obj);

    /**
     * @param uuidKey key of the device's UUID map to write to, such as "ID_FD00_FD1A"
     * @return whether the write was accepted
     */
    boolean onDataToDevice(byte[] data, String uuidKey);

    void onDataToApp(byte[] data, UUID charUUID, String address);
}
