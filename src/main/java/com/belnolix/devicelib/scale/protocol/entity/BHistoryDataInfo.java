/*
 * One stored old-protocol weighing: device-local seconds plus the fat record, as decoded by
 * protocol_2_7_getHistoryData.
 */
package com.belnolix.devicelib.scale.protocol.entity;

/**
 * 秤保存的一条历史称重：时间(设备本地秒)与体脂数据
 */
public class BHistoryDataInfo {

    private int time;
    private BUserFatInfo fatInfo;

    public BHistoryDataInfo(int time, BUserFatInfo fatInfo) {
        this.time = time;
        this.fatInfo = fatInfo;
    }

    public int getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Time renders the seconds as a wall-clock date.
        return "BHistoryDataInfo{time=" + new Time(time) + ", fatInfo=" + fatInfo + "}";
    }
}
