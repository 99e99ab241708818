package com.belnolix.devicelib.tracker.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;

/**
 * 历史数据同步完成回调，新旧协议都在结束包后回调
 */
public interface HistoryDataListener {

    void onHistoryData(NrtDataTypeModel data);
}
