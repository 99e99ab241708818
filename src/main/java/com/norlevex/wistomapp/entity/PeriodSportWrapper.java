/*
 * Holds an error code, an error message and the sport totals for a period. The totals are split
 * into two groups, free and way, each with steps, consume time, calorie and distance.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class PeriodSportWrapper implements Serializable {
    private int errCode;
    private String errMsg;
    private PeriodSportData obj;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public PeriodSportData getObj() {
        return obj;
    }

    /**
     * Totals of free runs and of way runs for the period.
     */
    public class PeriodSportData implements Serializable {
        /**
         * free and way are separate objects, and either is null if the reply omits it, so reading
         * both needs a null check on each.
         */
        private PeriodSportEntity free;
        private PeriodSportEntity way;

        public PeriodSportEntity getFree() {
            return free;
        }

        public PeriodSportEntity getWay() {
            return way;
        }
    }

    /**
     * One type serves both groups, so a combined figure adds field by field; for example, free
     * with 1200 steps and way with 800 give 2000 steps.
     */
    public class PeriodSportEntity implements Serializable {
        private int steps;
        private long consumeTime;
        private double calorie;
        private double distance;

        public int getSteps() {
            return steps;
        }

        public long getConsumeTime() {
            return consumeTime;
        }

        public double getCalorie() {
            return calorie;
        }

        public double getDistance() {
            return distance;
        }
    }
}
