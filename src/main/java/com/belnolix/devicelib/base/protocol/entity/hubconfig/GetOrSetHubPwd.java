/*
 * Describes a request to read or change the hub login password, and isValid checks that its fields
 * fit together.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * 获取或设置Hub登录密码
 */
public class GetOrSetHubPwd {

    private boolean isGetOrSet;      // true 获取，false 设置
    private boolean isNeedPwd;
    private String pwd;

    public GetOrSetHubPwd(boolean isGetOrSet, boolean isNeedPwd, String pwd) {
        this.isGetOrSet = isGetOrSet;
        this.isNeedPwd = isNeedPwd;
        this.pwd = pwd;
    }

    public boolean isGetOrSet() {
        return isGetOrSet;
    }

    public boolean isNeedPwd() {
        return isNeedPwd;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * A set that needs a password must carry a valid one.
     */
    public static boolean isValid(GetOrSetHubPwd data) {
        // A set with isNeedPwd true and pwd "abc" fails, since the check needs 6 to 20 characters;
        // the same set with isNeedPwd false passes whatever pwd holds, and any get passes.
        return data != null && (data.isGetOrSet || !data.isNeedPwd || LoginStatus.isValidHubPwd(data.pwd));
    }
}
