package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;

import java.util.List;

/**
 * 旧协议秤上的用户信息
 */
public interface ScaleUserInfoCallBack {

    void onSucess(List<BUserInfo> users);

    /**
     * @param id the number the scale gave the first user
     */
    void onSuccessGetID(String mac, int id);
}
