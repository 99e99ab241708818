/*
 * Single-method listener that receives one int version value from the device.
 */
package com.belnolix.devicelib.base.protocol.interfaces;

/**
 * 设备传输层版本号回调
 */
public interface GetDeviceVersionCallback {

    void onGetDeviceVersion(int version);
}
