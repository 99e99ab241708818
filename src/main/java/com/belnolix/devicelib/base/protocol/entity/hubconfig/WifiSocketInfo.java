/*
 * Describes one socket endpoint for the hub: a host name or IP, a port, TCP or UDP, and a client
 * or server role. Two nested enums map the protocol and the role to the ints 0 and 1 and back,
 * returning null for other numbers. The port can be read as an int or as its decimal text in
 * bytes.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * socket服务器信息：地址或域名、端口、协议、角色
 */
public class WifiSocketInfo {

    private String ipOrDomainName;
    private int port;
    private NetworkProtocol networkProtocol;
    private NetworkRole networkRole;

    public WifiSocketInfo(String ipOrDomainName, int port, NetworkProtocol networkProtocol, NetworkRole networkRole) {
        this.ipOrDomainName = ipOrDomainName;
        this.port = port;
        this.networkProtocol = networkProtocol;
        this.networkRole = networkRole;
    }

    public String getIpOrDomainName() {
        return ipOrDomainName;
    }

    public int getPort() {
        return port;
    }

    /**
     * The port travels as its ASCII digits, for example 8080 as "8080".
     */
    public byte[] getPortByteArray() {
        // The length follows the digit count, so ports 1 to 65535 give 1 to 5 bytes, encoded with
        // the platform default charset.
        return String.valueOf(port).getBytes();
    }

    public NetworkProtocol getNetworkProtocol() {
        return networkProtocol;
    }

    public NetworkRole getNetworkRole() {
        return networkRole;
    }

    /**
     * The wire value is val + 1.
     */
    public enum NetworkProtocol {
        TCP(0),
        UDP(1);

        private int val;

        NetworkProtocol(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Takes the 0-based val, not the val + 1 wire value: 0 gives TCP, 1 gives UDP, and
         * anything else gives null.
         */
        public static NetworkProtocol getInstance(int val) {
            for (NetworkProtocol item : values()) {
                if (item.val == val) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * The wire value is val + 1.
     */
    public enum NetworkRole {
        CLIENT(0),
        SERVER(1);

        private int val;

        NetworkRole(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Same scheme as NetworkProtocol: 0 gives CLIENT, 1 gives SERVER, and any other number
         * gives null.
         */
        public static NetworkRole getInstance(int val) {
            for (NetworkRole item : values()) {
                if (item.val == val) {
                    return item;
                }
            }
            return null;
        }
    }
}
