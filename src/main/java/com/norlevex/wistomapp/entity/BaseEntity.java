package com.norlevex.wistomapp.entity;

import java.io.Serializable;

/**
 * Common reply envelope; obj carries a token, an address, a URL or "lng,lat" as the call gives.
 */
public class BaseEntity implements Serializable {
    private int errCode;
    private String errMsg;
    private String obj;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getObj() {
        return obj;
    }
}
