/*
 * Holds the hub's own address, subnet mask and gateway as strings; only the address has a getter.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Hub自己的IP、子网掩码、网关
 */
public class HubIpInfo {

    private String ip;
    private String subMask;
    private String gateway;

    public HubIpInfo(String ip, String subMask, String gateway) {
        this.ip = ip;
        this.subMask = subMask;
        this.gateway = gateway;
    }

    public String getIp() {
        return ip;
    }

    public static boolean isValid(HubIpInfo info) {
        // Requires all three strings to be non-null and non-empty; their format is not parsed
        // here.
        return info != null && !isEmpty(info.ip) && !isEmpty(info.subMask) && !isEmpty(info.gateway);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
