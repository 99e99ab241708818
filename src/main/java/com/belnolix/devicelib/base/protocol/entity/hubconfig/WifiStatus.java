/*
 * Pairs the hub's Wi-Fi configuration state with its connection result; isValid needs both to be
 * non-null.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Wi-Fi配置状态与连接状态(错误码)
 */
public class WifiStatus {

    private WifiConfigStatus wifiConfigStatus;
    private WifiConnectionStatus wifiConnectionStatus;

    public WifiStatus(WifiConfigStatus wifiConfigStatus, WifiConnectionStatus wifiConnectionStatus) {
        this.wifiConfigStatus = wifiConfigStatus;
        this.wifiConnectionStatus = wifiConnectionStatus;
    }

    public WifiConnectionStatus getWifiConnectionStatus() {
        return wifiConnectionStatus;
    }

    public static boolean isValid(WifiStatus status) {
        return status != null && status.wifiConfigStatus != null && status.wifiConnectionStatus != null;
    }

    public enum WifiConfigStatus {
        UNCONFIGURED, CONFIGURED;

        public static WifiConfigStatus getInstance(int val) {
            // The wire value is used as an ordinal index, so 1 gives CONFIGURED while 2 or -1 give
            // null; reordering the constants changes decoding.
            return val >= 0 && val < values().length ? values()[val] : null;
        }
    }

    public enum WifiConnectionStatus {
        CONNECTED, CONNECTING, PWD_ERROR, AP_NOT_FOUND, CONNECT_FAILED;

        public static WifiConnectionStatus getInstance(int val) {
            // Same ordinal lookup: 2 gives PWD_ERROR, and 5 or above gives null.
            return val >= 0 && val < values().length ? values()[val] : null;
        }
    }
}
