package com.belnolix.devicelib.base.protocol.entity;

import com.belnolix.devicelib.utils.HexUtil;

import java.util.Arrays;

/**
 * 一帧编码好的应用数据
 */
public class EncodeDataType {

    private byte[] bytes;

    /**
     * Copies the first dataLen bytes, since encoders reuse one buffer for several frames.
     */
    public EncodeDataType(int dataLen, byte[] data) {
        this.bytes = Arrays.copyOf(data, dataLen);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getDataLegth() {
        return bytes.length;
    }

    @Override
    public String toString() {
        return HexUtil.encodeHexStr(bytes);
    }
}
