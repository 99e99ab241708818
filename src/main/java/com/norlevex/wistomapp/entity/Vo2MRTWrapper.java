/*
 * Wraps the MRT analysis reply: an error code and the single VO2 value returned for what
 * analyseMRT sends.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class Vo2MRTWrapper implements Serializable {
    private int errCode;
    private Vo2Entity obj;

    public int getErrCode() {
        return errCode;
    }

    public Vo2Entity getObj() {
        return obj;
    }

    public class Vo2Entity implements Serializable {
        private double vo2;

        public double getVo2() {
            return vo2;
        }
    }
}
