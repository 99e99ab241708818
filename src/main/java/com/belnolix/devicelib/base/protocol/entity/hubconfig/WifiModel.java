/*
 * Maps the two Wi-Fi module models to 0 and 1 and back.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Wi-Fi模块型号，决定扫描列表的格式
 */
public enum WifiModel {
    LPB(0),
    ESP(1);

    private int val;

    WifiModel(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * @return null for a value no constant has
     */
    public static WifiModel getInstance(int val) {
        // Returns LPB for 0 and ESP for 1; any other number yields null, which the caller then has
        // to handle.
        for (WifiModel item : values()) {
            if (item.val == val) {
                return item;
            }
        }
        return null;
    }
}
