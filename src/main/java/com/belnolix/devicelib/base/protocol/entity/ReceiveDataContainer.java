/*
 * Collects incoming bytes in a growable list and marks when the history stream has ended;
 * resetContainer empties it for the next message.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收容器
 */
public class ReceiveDataContainer {

    private List<Byte> byteList = new ArrayList<>();
    /**
     * Public and left unchanged by resetContainer, so its value survives a reset.
     */
    public boolean isDataAvailable;
    private boolean nrtDataEnd;

    public List<Byte> getByteList() {
        return byteList;
    }

    /**
     * Clears the bytes and the history-end mark.
     */
    public void resetContainer() {
        byteList.clear();
        nrtDataEnd = false;
    }

    public boolean isNrtDataEnd() {
        return nrtDataEnd;
    }

    public void setNrtDataEnd(boolean nrtDataEnd) {
        this.nrtDataEnd = nrtDataEnd;
    }
}
