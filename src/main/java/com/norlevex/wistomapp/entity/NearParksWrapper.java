/*
 * Holds an error code and a list of nearby parks, each an id and a name. SimpleItemAdapter renders
 * each entry's name as one list row and treats a null list as empty.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class NearParksWrapper implements Serializable {
    private int errCode;
    private List<NearParkEntity> obj;

    public int getErrCode() {
        return errCode;
    }

    public List<NearParkEntity> getObj() {
        return obj;
    }

    public class NearParkEntity implements Serializable {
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
