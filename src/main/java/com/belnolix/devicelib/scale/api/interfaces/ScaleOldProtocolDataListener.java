/*
 * Old-protocol scale listener; every method carries the device MAC along with a stable weight, a
 * body-fat record or one stored history record.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;

/**
 * 旧协议秤数据
 */
public interface ScaleOldProtocolDataListener {

    void onStableWeightData(String mac, float weight);

    void onFatDataChange(String mac, BUserFatInfo fatInfo);

    void onHistoryDataChange(String mac, BHistoryDataInfo historyDataInfo);
}
