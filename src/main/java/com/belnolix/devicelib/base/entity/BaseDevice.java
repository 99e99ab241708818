/*
 * Serializable description of a connectable device: its type, MAC address and name.
 * Dispatcher.connectDevice reads only the MAC, and no field is validated here.
 */
package com.belnolix.devicelib.base.entity;

import java.io.Serializable;

/**
 * 可连接设备：类型、mac地址和名称
 */
public class BaseDevice implements Serializable {

    private DeviceType deviceType;
    private String macAddress;
    private String name;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
