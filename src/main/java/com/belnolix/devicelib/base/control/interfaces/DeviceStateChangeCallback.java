package com.belnolix.devicelib.base.control.interfaces;

/**
 * 设备连接状态监听
 */
public interface DeviceStateChangeCallback {

    /**
     * @param state 0 disconnected, 1 disconnecting, 2 connecting, 3 connected, 4 services
     *              discovered, 5 channels open (ready)
     */
    void onStateChange(String address, int state);

    void onEnableWriteToDevice(String address, boolean isSuccess);
}
