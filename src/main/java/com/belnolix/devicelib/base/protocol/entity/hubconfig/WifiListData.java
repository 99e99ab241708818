/*
 * Holds one packet of a Wi-Fi scan list: the total packet count, this packet's index, the module
 * model and the packet's list text.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Wi-Fi扫描列表的一包；序号从0到总包数
 */
public class WifiListData {

    private int totalPkgNum;
    /**
     * Both counts are kept as given, with no check here that pkgIndex fits within totalPkgNum.
     */
    private int pkgIndex;
    /**
     * Stored but without a getter in this class.
     */
    private WifiModel wifiModel;
    private String scannedWifiInfoStr;

    public WifiListData(int totalPkgNum, int pkgIndex, WifiModel wifiModel, String scannedWifiInfoStr) {
        this.totalPkgNum = totalPkgNum;
        this.pkgIndex = pkgIndex;
        this.wifiModel = wifiModel;
        this.scannedWifiInfoStr = scannedWifiInfoStr;
    }

    public int getTotalPkgNum() {
        return totalPkgNum;
    }

    public int getPkgIndex() {
        return pkgIndex;
    }

    public String getScannedWifiInfoStr() {
        return scannedWifiInfoStr;
    }
}
