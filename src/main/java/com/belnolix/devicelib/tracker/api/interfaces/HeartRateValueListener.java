package com.belnolix.devicelib.tracker.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

/**
 * 实时心率回调
 */
public interface HeartRateValueListener {

    void onRTHeartRate(RTHeartRate rtHeartRate);
}
