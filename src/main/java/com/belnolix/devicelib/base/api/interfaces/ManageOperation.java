/*
 * Public contract for managing one device: registering and removing listeners, connecting with or
 * without a user profile, switching notify channels, writing to a characteristic, disconnecting,
 * and querying address, state and channels. Each register method is paired with an unregister
 * method for the same callback type.
 */
package com.belnolix.devicelib.base.api.interfaces;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;

/**
 * 设备管理对外接口：监听注册、连接、读写通道
 */
public interface ManageOperation {

    boolean registerCheckSystemBleCallback(CheckSystemBleCallback callback);

    boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback callback);

    boolean registerStateChangeCallback(DeviceStateChangeCallback callback);

    boolean unregistStateChangeCallback(DeviceStateChangeCallback callback);

    boolean registerGetDeviceVersionCallback(GetDeviceVersionCallback callback);

    boolean unregisterGetDeviceVersionCallback(GetDeviceVersionCallback callback);

    boolean connectDevice(BaseDevice device);

    boolean connectDevice(BaseDevice device, BaseUserInfo userInfo);

    /**
     * Returns an int rather than a boolean, matching ControllerOperation, where 0 means requested
     * and -1 means the link or characteristic is missing.
     */
    int notifyByUUID(DeviceUUID deviceUUID, boolean isEnable);

    boolean writeData(DeviceUUID charateristicUUID, byte[] datas);

    boolean disconnect(boolean isByManual);

    boolean closeDevice();

    boolean refreshDeviceCache();

    String getDeviceAddress();

    /**
     * Values follow the 0 to 5 scale listed in DeviceStateChangeCallback.
     */
    int getConnectState();

    /**
     * @param uuidKey key of the device's UUID map, such as "ID_FD00_FD19"
     */
    boolean isOpenChannel(String uuidKey);
}
