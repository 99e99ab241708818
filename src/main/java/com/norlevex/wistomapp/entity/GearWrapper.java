/*
 * Holds an error code and a single piece of gear, given by a watch name and a watch MAC. obj is
 * one object, not a list, and stays null when the reply omits it.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class GearWrapper implements Serializable {
    private int errCode;
    private GearEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public GearEntity getObj() {
        return obj;
    }

    public class GearEntity implements Serializable {
        private String watchName;
        private String watchMac;

        public String getWatchName() {
            return watchName;
        }

        public String getWatchMac() {
            return watchMac;
        }
    }
}
