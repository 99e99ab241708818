/*
 * Describes a read or a write of the hub's remark bytes.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或设置Hub备注，最多40字节
 */
public class GetOrSetHubRemarks {

    private boolean isGetOrSet;      // true 获取，false 设置
    private byte[] remarks;

    public GetOrSetHubRemarks(boolean isGetOrSet, byte[] remarks) {
        this.isGetOrSet = isGetOrSet;
        this.remarks = remarks;
    }

    public boolean isGetOrSet() {
        return isGetOrSet;
    }

    public byte[] getRemarks() {
        return remarks;
    }

    public static boolean isValid(GetOrSetHubRemarks data) {
        // A get passes with any remarks; a set needs 1 to 40 bytes, so null, an empty array or 41
        // bytes is rejected.
        return data != null && (data.isGetOrSet || (data.remarks != null && data.remarks.length >= 1 && data.remarks.length <= 40));
    }
}
