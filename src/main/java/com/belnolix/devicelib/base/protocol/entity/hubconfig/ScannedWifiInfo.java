/*
 * Holds one network from the hub's Wi-Fi scan: channel, SSID, BSSID, auth mode, encryption and
 * signal strength, of which the SSID and auth mode are readable.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Hub扫描到的一个Wi-Fi
 */
public class ScannedWifiInfo {

    /**
     * Boxed, so a missing value is null rather than 0, and isValid rejects it.
     */
    private Integer channel;
    private String ssid;
    private String bssid;
    private WifiStaInfo.AuthMode authMode;
    private WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm;
    private Integer rssi;

    public ScannedWifiInfo(Integer channel, String ssid, String bssid, WifiStaInfo.AuthMode authMode,
                           WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm, Integer rssi) {
        this.channel = channel;
        this.ssid = ssid;
        this.bssid = bssid;
        this.authMode = authMode;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public WifiStaInfo.AuthMode getAuthMode() {
        return authMode;
    }

    public static boolean isValid(ScannedWifiInfo info) {
        // bssid is the one field not checked, so an entry with no BSSID still passes, while an
        // empty SSID fails.
        return info != null && info.channel != null && info.rssi != null && info.ssid != null && !info.ssid.isEmpty()
                && info.authMode != null && info.encryptionAlgorithm != null;
    }
}
