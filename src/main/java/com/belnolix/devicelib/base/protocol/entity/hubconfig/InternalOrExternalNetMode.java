/*
 * Maps the hub's LAN and WAN modes to the ints 0 and 1 and back.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 内网(局域网)或外网工作模式
 */
public enum InternalOrExternalNetMode {
    INTERNAL(0),
    EXTERNAL(1);

    private int val;

    InternalOrExternalNetMode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * @return null for a value no constant has
     */
    public static InternalOrExternalNetMode getInstance(int val) {
        // Linear scan of values(): 1 returns EXTERNAL, and for 2 or -1 the loop finds nothing and
        // null results.
        for (InternalOrExternalNetMode item : values()) {
            if (item.val == val) {
                return item;
            }
        }
        return null;
    }
}
