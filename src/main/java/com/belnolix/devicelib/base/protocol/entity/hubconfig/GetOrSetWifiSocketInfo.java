package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或设置socket A/B的服务器信息
 */
public class GetOrSetWifiSocketInfo {

    private boolean isGetOrSet;              // true 获取，false 设置
    private boolean isSocketAOrSocketB;      // true socket A，false socket B
    private WifiSocketInfo wifiSocketInfo;

    public GetOrSetWifiSocketInfo(boolean isGetOrSet, boolean isSocketAOrSocketB, WifiSocketInfo wifiSocketInfo) {
        this.isGetOrSet = isGetOrSet;
        this.isSocketAOrSocketB = isSocketAOrSocketB;
        this.wifiSocketInfo = wifiSocketInfo;
    }

    public boolean isGetOrSet() {
        return isGetOrSet;
    }

    public boolean isSocketAOrSocketB() {
        return isSocketAOrSocketB;
    }

    public WifiSocketInfo getWifiSocketInfo() {
        return wifiSocketInfo;
    }

    /**
     * A get needs nothing more; otherwise the socket needs an address, a port from 1 to 65535, a
     * protocol and a role.
     */
    public static boolean isValid(GetOrSetWifiSocketInfo data) {
        if (data == null) {
            return false;
        }
        if (data.isGetOrSet) {
            return true;
        }
        WifiSocketInfo info = data.wifiSocketInfo;
        return info != null && info.getIpOrDomainName() != null && !info.getIpOrDomainName().isEmpty()
                && info.getPort() > 0 && info.getPort() <= 65535
                && info.getNetworkProtocol() != null && info.getNetworkRole() != null;
    }
}
