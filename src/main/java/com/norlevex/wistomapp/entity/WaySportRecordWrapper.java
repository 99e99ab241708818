package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class WaySportRecordWrapper implements Serializable {
    private int errCode;
    private String errMsg;
    private WaySportRecordData obj;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public WaySportRecordData getObj() {
        return obj;
    }

    public class WaySportRecordData implements Serializable {
        private boolean lastPage;
        private List<WaySportRecordEntity> list;

        public boolean isLastPage() {
            return lastPage;
        }

        public List<WaySportRecordEntity> getList() {
            return list;
        }
    }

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
