/*
 * Holds an equipment summary result: errCode and errMsg beside an EquipmentEntity payload. The
 * payload holds totals such as time, distance, calorie, step count and points, plus an average
 * heart rate. All are plain fields with accessors. EquipmentEntity is a non-static inner class, so
 * each instance keeps a reference to its enclosing wrapper, and Java serialization of the entity
 * writes that wrapper too.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class EquipmentWrapper implements Serializable {

    private int errCode;
    private String errMsg;
    /**
     * obj is null until setObj runs, so callers check it before reading any totals.
     */
    private EquipmentEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public EquipmentEntity getObj() {
        return obj;
    }

    public void setObj(EquipmentEntity obj) {
        this.obj = obj;
    }

    public class EquipmentEntity implements Serializable {

        /**
         * Counts and sums use long, so step and point totals are not limited to int range;
         * distance, calorie and heart rate are doubles.
         */
        private long sumTime;
        private double avgHeartRate;
        private long count;
        private double sumDistance;
        private double sumCalorie;
        private long sumStep;
        private long points;

        public long getSumTime() {
            return sumTime;
        }

        public void setSumTime(long sumTime) {
            this.sumTime = sumTime;
        }

        public double getAvgHeartRate() {
            return avgHeartRate;
        }

        public void setAvgHeartRate(double avgHeartRate) {
            this.avgHeartRate = avgHeartRate;
        }

        public long getCount() {
            return count;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public double getSumDistance() {
            return sumDistance;
        }

        public void setSumDistance(double sumDistance) {
            this.sumDistance = sumDistance;
        }

        public double getSumCalorie() {
            return sumCalorie;
        }

        public void setSumCalorie(double sumCalorie) {
            this.sumCalorie = sumCalorie;
        }

        public long getSumStep() {
            return sumStep;
        }

        public void setSumStep(long sumStep) {
            this.sumStep = sumStep;
        }

		public long getPoints() {
			return points;
		}

		public void setPoints(long points) {
			this.points = points;
		}
        
    }
}
