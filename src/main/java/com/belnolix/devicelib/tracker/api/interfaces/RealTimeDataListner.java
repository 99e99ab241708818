package com.belnolix.devicelib.tracker.api.interfaces;

import com.belnolix.devicelib.tracker.api.entity.RealTimeData;

/**
 * <p>实时数据回调</p>
 */
public interface RealTimeDataListner {
    
    /**
     * 实时数据返回
     * 
     * @param data
     *            实时数据：{@link RealTimeData}
     */
    void onRealTimeData(RealTimeData data);
}
