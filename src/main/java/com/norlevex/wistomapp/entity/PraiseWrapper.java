/*
 * Carries only an error code and a message, with no payload object, for replies that just report
 * an outcome.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class PraiseWrapper implements Serializable {
    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
