/*
 * Receives a ScaleInfo, the type that protocol_2_4_getDeviceInfo decodes from an old-protocol type
 * 4 frame.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;

/**
 * 旧协议秤设备信息
 */
public interface ScaleInfoCallBack {

    void onSucess(ScaleInfo scaleInfo);
}
