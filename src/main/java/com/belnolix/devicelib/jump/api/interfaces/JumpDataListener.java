/*
 * Single callback delivering the running totals together with the raw packet reading they came
 * from.
 */
package com.belnolix.devicelib.jump.api.interfaces;

import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

/**
 * 跳绳数据回调
 */
public interface JumpDataListener {

    void onJumpData(JumpSportData sportData, JumpPrimitivData primitivData);
}
