package com.belnolix.devicelib.scale.api.entity;

import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;

/**
 * 写入秤上某个用户位置(0-2)的用户信息
 */
public class EditUserEntity {

    private BUserInfo userInfo;
    private int editState;

    public EditUserEntity(BUserInfo userInfo, int position) {
        this.userInfo = userInfo;
        this.editState = position;
    }

    public BUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The user position on the scale, sent as the edit byte.
     */
    public int getEditState() {
        return editState;
    }
}
