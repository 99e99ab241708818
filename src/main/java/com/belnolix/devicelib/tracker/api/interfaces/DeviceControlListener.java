package com.belnolix.devicelib.tracker.api.interfaces;

/**
 * 手环发给手机的控制指令
 */
public interface DeviceControlListener {

    /**
     * @param key 1 找手机，2 拍照，3 音乐控制
     * @param op  the operation byte the band sent with it
     */
    void onDeviceControl(int key, int op);
}
