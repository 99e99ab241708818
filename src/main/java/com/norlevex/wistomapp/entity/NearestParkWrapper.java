/*
 * Holds an error code and the single nearest park, with an id and a name. It mirrors
 * NearParksWrapper, but obj is one object rather than a list, and both have getters only.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class NearestParkWrapper implements Serializable {
    private int errCode;
    private NearestParkEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public NearestParkEntity getObj() {
        return obj;
    }

    public class NearestParkEntity implements Serializable {
        private int parkId;
        private String parkName;

        public int getParkId() {
            return parkId;
        }

        public String getParkName() {
            return parkName;
        }
    }
}
