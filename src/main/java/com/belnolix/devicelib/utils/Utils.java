package com.belnolix.devicelib.utils;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 旧秤包序字节：高4位为包序号，低4位为最后一包的序号，相等即最后一包
     */
    public static boolean High4BitEqualLow4Bit(byte b) {
        return ((b >> 4) & 0x0F) == (b & 0x0F);
    }

    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }
}
