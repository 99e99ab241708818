/*
 * Holds an error code and one page of points records, each with a creation time, a point amount
 * and a channel description. The page object wraps only the list.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class PointsRecordWrapper implements Serializable {
    private int errCode;
    private PointsRecordData obj;

    public int getErrCode() {
        return errCode;
    }

    public PointsRecordData getObj() {
        return obj;
    }

    /**
     * Both nested classes are inner and read-only, so records are filled only by deserialization;
     * unset fields read 0 or null.
     */
    public class PointsRecordData implements Serializable {
        private List<PointsRecordEntity> list;

        public List<PointsRecordEntity> getList() {
            return list;
        }
    }

    public class PointsRecordEntity implements Serializable {
        private long createTime;
        private int point;
        private String channelDesc;

        public long getCreateTime() {
            return createTime;
        }

        public int getPoint() {
            return point;
        }

        public String getChannelDesc() {
            return channelDesc;
        }
    }
}
