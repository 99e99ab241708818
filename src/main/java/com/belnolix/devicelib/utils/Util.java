package com.belnolix.devicelib.utils;

import java.util.List;

/**
 * 传输层工具
 */
public class Util {

    /**
     * Circular sequence: (base + seq) mod max, for example 17 with max 16 gives 1.
     */
    public static int CIRCULAR_INC_RET(byte base, int seq, byte max) {
        return (base + seq) % max;
    }

    /**
     * 校验和：init 加上 buf[off..off+len) 各字节的和，取低8位。收发两端用同一算法。
     */
    public static int get_checksum(int init, byte[] buf, int off, int len) {
        int sum = init;
        for (int i = off; i < off + len; i++) {
            sum += buf[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /**
     * Appends src[from..to) to dst; to is an exclusive end index, not a length.
     */
    public static void byteToList(byte[] src, int from, int to, List<Byte> dst) {
        for (int i = from; i < to; i++) {
            dst.add(src[i]);
        }
    }
}
