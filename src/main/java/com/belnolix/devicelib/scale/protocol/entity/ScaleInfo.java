/*
 * Device info from an old-protocol type 4 frame; each field is one unsigned payload byte, 0 to
 * 255, in the order version, unit, max users.
 */
package com.belnolix.devicelib.scale.protocol.entity;

/**
 * 秤设备信息：固件版本、当前单位、可存用户数
 */
public class ScaleInfo {

    private int version;
    private int unit;
    private int maxUsers;

    public ScaleInfo(int version, int unit, int maxUsers) {
        this.version = version;
        this.unit = unit;
        this.maxUsers = maxUsers;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "ScaleInfo{version=" + version + ", unit=" + unit + ", maxUsers=" + maxUsers + "}";
    }
}
