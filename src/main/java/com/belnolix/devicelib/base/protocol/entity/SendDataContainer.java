/*
 * Wraps the outgoing bytes of one application-layer send, with flags for whether an ack is awaited
 * and which ack timeout applies.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用层发送容器：2字节组帧序号加若干帧
 */
public class SendDataContainer {

    /**
     * Returned live, so callers build the frame by adding to this list directly.
     */
    private List<Byte> byteList = new ArrayList<>();
    private boolean needAck;
    private boolean nrt;

    public List<Byte> getByteList() {
        return byteList;
    }

    public boolean isNeedAck() {
        return needAck;
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }

    /**
     * True selects the 500 ms ack timeout, false the 1000 ms one.
     */
    public boolean isNrt() {
        return nrt;
    }
}
