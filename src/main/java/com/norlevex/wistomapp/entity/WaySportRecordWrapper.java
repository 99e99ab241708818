/*
 * Wraps the page of sport records that getSportRecordPage asks for. obj holds the list, and each
 * entry gives a creation time, the time consumed, the distance and the calories.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class WaySportRecordWrapper implements Serializable {
    private int errCode;
    private WaySportRecordData obj;

    public int getErrCode() {
        return errCode;
    }

    public WaySportRecordData getObj() {
        return obj;
    }

    public class WaySportRecordData implements Serializable {
        private List<WaySportRecordEntity> list;

        public List<WaySportRecordEntity> getList() {
            return list;
        }
    }

    /**
     * One record per entry, kept in the order the reply gives; nothing here sorts them.
     */
    public class WaySportRecordEntity implements Serializable {
        private long createTime;
        private long consumeTime;
        private double distance;
        private double consumeCalorie;

        public long getCreateTime() {
            return createTime;
        }

        public long getConsumeTime() {
            return consumeTime;
        }

        public double getDistance() {
            return distance;
        }

        public double getConsumeCalorie() {
            return consumeCalorie;
        }
    }
}
