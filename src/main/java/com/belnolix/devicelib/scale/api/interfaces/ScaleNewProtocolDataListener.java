/*
 * New-protocol scale listener: a single ScaleRTEntity for live weights and a list for history
 * weights.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.ScaleRTEntity;

import java.util.List;

/**
 * 新协议秤数据
 */
public interface ScaleNewProtocolDataListener {

    void onWeightData(ScaleRTEntity entity);

    void onHistoryWeightData(List<ScaleRTEntity> entities);
}
