/*
 * Describes a read or a change of the hub's Wi-Fi working mode.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或设置Wi-Fi工作模式
 */
public class GetOrSetWifiWorkingMode {

    private boolean isGetOrSet;      // true 获取，false 设置
    private WifiWorkingMode wifiWorkingMode;

    public GetOrSetWifiWorkingMode(boolean isGetOrSet, WifiWorkingMode wifiWorkingMode) {
        this.isGetOrSet = isGetOrSet;
        this.wifiWorkingMode = wifiWorkingMode;
    }

    public boolean isGetOrSet() {
        return isGetOrSet;
    }

    public WifiWorkingMode getWifiWorkingMode() {
        return wifiWorkingMode;
    }

    public static boolean isValid(GetOrSetWifiWorkingMode data) {
        // Follows the rule the other get-or-set requests use: a get passes with a null mode, and a
        // set needs a non-null WifiWorkingMode.
        return data != null && (data.isGetOrSet || data.wifiWorkingMode != null);
    }
}
