/*
 * Maps the hub's Wi-Fi working-mode wire values 0 to 2 to STA, AP and AP_STA.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Wi-Fi工作模式
 */
public enum WifiWorkingMode {
    STA(0),
    AP(1),
    AP_STA(2);

    private int val;

    WifiWorkingMode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * @return null for a value no constant has
     */
    public static WifiWorkingMode getInstance(int val) {
        // Searches on val rather than the ordinal, so the constants can be reordered without
        // changing decoding.
        for (WifiWorkingMode item : values()) {
            if (item.val == val) {
                return item;
            }
        }
        return null;
    }
}
