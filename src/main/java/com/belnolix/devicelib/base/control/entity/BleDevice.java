package com.belnolix.devicelib.base.control.entity;

import com.belnolix.devicelib.base.protocol.CommonProtocol;

import java.util.Map;

/**
 * 设备通道表，key形如 ID_服务_特征，例如 "ID_FD00_FD19"
 */
public abstract class BleDevice {

    protected Map<String, DeviceUUID> uuidMap;

    public abstract Map<String, DeviceUUID> getUUIDMap();

    /**
     * Notify channels opened once the services are discovered: FD19 for the new protocol, FC22 for
     * the old one.
     */
    public String[] getNotifyKeys(int protocolType) {
        return protocolType == CommonProtocol.OLD_PROTOCOL ? new String[]{"ID_FC00_FC22"} : new String[]{"ID_FD00_FD19"};
    }
}
