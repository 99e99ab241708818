/*
 * Wraps the per-sport-type count records of a kettlebell history sync; the list reference is
 * stored and returned as given, without copying.
 */
package com.belnolix.devicelib.kettlebell.api.entity;

import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;

import java.util.List;

/**
 * 壶铃同步的全部历史运动记录
 */
public class HistoryDataEntity {

    private List<SportTypeCntEntity> sportTypeCntList;

    public HistoryDataEntity(List<SportTypeCntEntity> sportTypeCntList) {
        this.sportTypeCntList = sportTypeCntList;
    }

    public List<SportTypeCntEntity> getSportTypeCntList() {
        return sportTypeCntList;
    }
}
