/*
 * Holds the station-mode Wi-Fi settings that hub configuration passes around and checks them
 * before use. Two nested enums map wire integers to auth and cipher modes by their val field. They
 * also split a scan result's security field, such as "WPA2PSK/AES", into its two halves. isValid
 * needs every mode to be set, checks byte lengths, and only asks for a password when the network
 * is secured.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Wi-Fi(STA)信息：名称、密码、认证方式、加密算法
 */
public class WifiStaInfo {

    private String ssid;
    private String pwd;
    private AuthMode authMode;
    private EncryptionAlgorithm encryptionAlgorithm;

    public WifiStaInfo(String ssid, String pwd, AuthMode authMode, EncryptionAlgorithm encryptionAlgorithm) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.authMode = authMode;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public AuthMode getAuthMode() {
        return authMode;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * Needs an SSID of 1 to 32 bytes and both modes. A secured network (not OPEN, not NONE) also
     * needs a password of 1 to 32 bytes.
     */
    public static boolean isValid(WifiStaInfo info) {
        if (info == null || info.ssid == null || info.authMode == null || info.encryptionAlgorithm == null) {
            return false;
        }
        // Length is counted in bytes of the platform default charset, so a 20-character SSID of
        // three-byte characters (60 bytes) fails the 32-byte limit.
        int ssidLen = info.ssid.getBytes().length;
        if (ssidLen < 1 || ssidLen > 32) {
            return false;
        }
        // pwd may be null here: OPEN with any cipher, or WPA2PSK with NONE, returns true without
        // looking at it.
        if (info.authMode == AuthMode.OPEN || info.encryptionAlgorithm == EncryptionAlgorithm.NONE) {
            return true;
        }
        // pwd is measured byte-wise like the SSID, so a WPA2PSK/AES entry with a null or empty pwd
        // is invalid.
        return info.pwd != null && info.pwd.getBytes().length >= 1 && info.pwd.getBytes().length <= 32;
    }

    /**
     * 认证方式；扫描结果的安全字段形如 "WPA2PSK/AES"，斜杠前为认证方式
     */
    public enum AuthMode {
        OPEN(0),
        SHARED(1),
        WPAPSK(2),
        WPA2PSK(3),
        WPAPSKWPA2PSK(4);

        private int val;

        AuthMode(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Matches the wire value rather than the ordinal; an unknown value such as 7 gives null.
         */
        public static AuthMode getInstance(int val) {
            for (AuthMode item : values()) {
                if (item.val == val) {
                    return item;
                }
            }
            return null;
        }

        public static AuthMode getAuthMode(String securityField) {
            // Only the part before the first slash counts, trimmed and compared
            // case-insensitively: "wpa2psk/AES" gives WPA2PSK, "OPEN" gives OPEN, and an unknown
            // name gives null. securityField must not be null.
            String name = securityField.split("/")[0].trim();
            for (AuthMode item : values()) {
                if (item.name().equalsIgnoreCase(name)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * 加密算法；安全字段斜杠后为加密算法，"OPEN" 无斜杠时为 NONE
     */
    public enum EncryptionAlgorithm {
        NONE(0),
        WEP(1),
        TKIP(2),
        AES(3),
        TKIPAES(4);

        private int val;

        EncryptionAlgorithm(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        public static EncryptionAlgorithm getInstance(int val) {
            for (EncryptionAlgorithm item : values()) {
                if (item.val == val) {
                    return item;
                }
            }
            return null;
        }

        public static EncryptionAlgorithm getEncryptionAlgorithm(String securityField) {
            String[] parts = securityField.split("/");
            // String.split drops trailing empty parts, so both "OPEN" and "WPA2PSK/" have one part
            // and yield NONE.
            if (parts.length < 2) {
                return NONE;
            }
            for (EncryptionAlgorithm item : values()) {
                // "WPAPSK/TKIPAES" gives TKIPAES, and anything after a second slash is ignored; an
                // unknown name gives null rather than NONE.
                if (item.name().equalsIgnoreCase(parts[1].trim())) {
                    return item;
                }
            }
            return null;
        }
    }
}
