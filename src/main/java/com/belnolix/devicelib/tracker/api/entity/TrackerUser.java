package com.belnolix.devicelib.tracker.api.entity;

import com.belnolix.devicelib.base.entity.BaseUserInfo;

/**
 * 手环用户：基本信息加每日步数目标
 */
public class TrackerUser extends BaseUserInfo {

    private int target;

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
