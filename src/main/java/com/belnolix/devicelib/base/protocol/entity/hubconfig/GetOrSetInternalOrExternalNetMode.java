/*
 * Describes a read or a change of the hub's LAN or WAN network mode.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或设置内外网模式
 */
public class GetOrSetInternalOrExternalNetMode {

    private boolean isGetOrSet;      // true 获取，false 设置
    private InternalOrExternalNetMode internalOrExternalNetMode;

    public GetOrSetInternalOrExternalNetMode(boolean isGetOrSet, InternalOrExternalNetMode internalOrExternalNetMode) {
        this.isGetOrSet = isGetOrSet;
        this.internalOrExternalNetMode = internalOrExternalNetMode;
    }

    public boolean isGetOrSet() {
        return isGetOrSet;
    }

    public InternalOrExternalNetMode getInternalOrExternalNetMode() {
        return internalOrExternalNetMode;
    }

    public static boolean isValid(GetOrSetInternalOrExternalNetMode data) {
        // A get ignores the mode, so null is allowed there; a set with a null mode fails. Through
        // getVal the mode maps to 0 for internal and 1 for external.
        return data != null && (data.isGetOrSet || data.internalOrExternalNetMode != null);
    }
}
