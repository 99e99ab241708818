/*
 * Kettlebell sync callback: state codes arrive through one method, and the collected history
 * records arrive in one HistoryDataEntity through the other.
 */
package com.belnolix.devicelib.kettlebell.api.interfaces;

import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;

/**
 * 壶铃历史数据同步回调
 */
public interface SynchHistoryDataCallBack {

    /**
     * @param status 8 同步中，9 同步完成，10 通道未打开
     */
    void onSynchStateChange(int status);

    void onSynchAllHistoryData(HistoryDataEntity data);
}
