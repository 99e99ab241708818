package com.norlevex.wistomapp.utils;

/**
 * Builds command frames for the smart equipment: "AA55", one length byte (the number of data
 * bytes), the command byte, the data, then CRC-16/MODBUS over length, command and data, written
 * high byte first. All in upper-case hex, e.g. command 43 without data gives AA5500434140.
 */
public class CRC16Check {

    /**
     * A frame carrying data, e.g. ("46", "000000") asks for the history records.
     */
    public static String getSendData(String cmdHex, String dataHex) {
        String body = String.format("%02X", dataHex.length() / 2) + cmdHex + dataHex;
        return ("AA55" + body + String.format("%04X", crc16(body))).toUpperCase();
    }

    /**
     * A command frame, e.g. ("61", "") clears the history records.
     */
    public static String getSendCode(String cmdHex, String dataHex) {
        return getSendData(cmdHex, dataHex);
    }

    private static int crc16(String hex) {
        int crc = 0xFFFF;
        for (int i = 0; i < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
