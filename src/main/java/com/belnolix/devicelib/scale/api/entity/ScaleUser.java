/*
 * Scale user profile: the BaseUserInfo body data plus the scale-assigned id and display unit.
 */
package com.belnolix.devicelib.scale.api.entity;

import com.belnolix.devicelib.base.entity.BaseUserInfo;

/**
 * 秤用户：秤分配的用户编号(0xff 未分配)与显示单位(0-3)
 */
public class ScaleUser extends BaseUserInfo {

    /**
     * Starts at 0xff, the unassigned marker, until setId stores a number.
     */
    private int id = 0xff;
    private int unit;

    /**
     * Copies height, weight, sex and age only; id and unit keep their values.
     */
    public void initData(BaseUserInfo userInfo) {
        setHeight(userInfo.getHeight());
        setWeight(userInfo.getWeight());
        setSex(userInfo.getSex());
        setAge(userInfo.getAge());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
