/*
 * Carries the reply for the user's full profile: errCode and errMsg beside one UserFullEntity.
 * That entity nests lifetime totals through AllRecords down to UserFullSumRecord, and reuses the
 * last-record type of LastSportRecordWrapper. Each field is private and has only a getter, so
 * nothing here changes a value once the object exists. Readers walk
 * getObj().getAllRecords().getSumRecord(), and any link in that chain is null unless something has
 * filled it.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class UserFullWrapper implements Serializable {
    private int errCode;
    private String errMsg;
    private UserFullEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public UserFullEntity getObj() {
        return obj;
    }

    public class UserFullEntity implements Serializable {
        private int age;
        private long points;
        /**
         * Typed as List<Object>, so callers learn nothing about the element type and must cast
         * each item themselves.
         */
        private List<Object> achievement;
        private AllRecords allRecords;
        /**
         * Borrows the entity type of LastSportRecordWrapper, so any change to that class changes
         * the shape of this reply too.
         */
        private LastSportRecordWrapper.LastSportRecordEntity lastRecord;

        public int getAge() {
            return age;
        }

        public long getPoints() {
            return points;
        }

        public List<Object> getAchievement() {
            return achievement;
        }

        public AllRecords getAllRecords() {
            return allRecords;
        }

        public LastSportRecordWrapper.LastSportRecordEntity getLastRecord() {
            return lastRecord;
        }
    }

    public class AllRecords implements Serializable {
        private UserFullSumRecord sumRecord;

        public UserFullSumRecord getSumRecord() {
            return sumRecord;
        }
    }

    public class UserFullSumRecord implements Serializable {
        private long sumStep;
        private long sumTime;
        private double sumDistance;
        private double sumCalorie;

        public long getSumStep() {
            return sumStep;
        }

        public long getSumTime() {
            return sumTime;
        }

        public double getSumDistance() {
            return sumDistance;
        }

        public double getSumCalorie() {
            return sumCalorie;
        }
    }
}
