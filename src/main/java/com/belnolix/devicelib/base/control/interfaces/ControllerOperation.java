package com.belnolix.devicelib.base.control.interfaces;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;

/**
 * 蓝牙控制器操作：协议层通过它断开连接、开关通道
 */
public interface ControllerOperation {

    boolean disconnect(boolean isByManual);

    String getDeviceAddress();

    /**
     * @return 0 when the request was made, -1 when the link or the characteristic is missing
     */
    int notifyByUUID(DeviceUUID deviceUUID, boolean isEnable);
}
