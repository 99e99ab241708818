/*
 * Describes reading or setting the Wi-Fi network the hub joins: an Operation chooses which, and a
 * WifiStaInfo carries the settings.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或设置Hub要连接的Wi-Fi(STA)信息
 */
public class GetOrSetWifiStaInfo {

    private Operation operation;
    private WifiStaInfo wifiStaInfo;

    public GetOrSetWifiStaInfo(Operation operation, WifiStaInfo wifiStaInfo) {
        this.operation = operation;
        this.wifiStaInfo = wifiStaInfo;
    }

    public Operation getOperation() {
        return operation;
    }

    public WifiStaInfo getWifiStaInfo() {
        return wifiStaInfo;
    }

    public static boolean isValid(GetOrSetWifiStaInfo data) {
        // A null operation always fails; a get passes even with a null wifiStaInfo, while a set
        // defers to WifiStaInfo.isValid for the details.
        return data != null && data.operation != null
                && (data.operation == Operation.GetWifiStaInfo || WifiStaInfo.isValid(data.wifiStaInfo));
    }

    /**
     * Its value is the get/set byte on the wire: 0 get, 1 set.
     */
    public enum Operation {
        GetWifiStaInfo(0),
        SetWifiStaInfo(1);

        private int val;

        Operation(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }
}
