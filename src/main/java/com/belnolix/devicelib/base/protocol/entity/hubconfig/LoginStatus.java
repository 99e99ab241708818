package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Hub登录结果
 */
public enum LoginStatus {
    SUCCESS(0),
    PWD_ERROR(1);

    private int val;

    LoginStatus(int val) {
        this.val = val;
    }

    /**
     * @return null for an unknown value
     */
    public static LoginStatus getInstance(int val) {
        for (LoginStatus item : values()) {
            if (item.val == val) {
                return item;
            }
        }
        return null;
    }

    /**
     * A hub password is 6 to 20 printable ASCII characters.
     */
    public static boolean isValidHubPwd(String pwd) {
        return pwd != null && pwd.matches("^[\\x21-\\x7E]{6,20}$");
    }
}
