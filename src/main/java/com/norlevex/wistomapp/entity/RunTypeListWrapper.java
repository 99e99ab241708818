/*
 * Holds a list response: an error code, an error message and a list of RunTypeEntity items, each
 * describing one run type by id, name, description, speed bounds and a set of coefficients. The
 * classes only store and return values, and nothing applies the coefficients or checks minSpeed
 * against maxSpeed. RunTypeEntity is a non-static inner class, so each instance is bound to an
 * enclosing RunTypeListWrapper and is serialized together with it.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class RunTypeListWrapper implements Serializable {

    private int errCode;
    private String errMsg;
    /**
     * Null until setObj; getObj returns the stored list itself, not a copy, so edits through it
     * change this wrapper.
     */
    private List<RunTypeEntity> obj;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setObj(List<RunTypeEntity> obj) {
        this.obj = obj;
    }

    public List<RunTypeEntity> getObj() {
        return obj;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public class RunTypeEntity implements Serializable {
        /**
         * stepPaceBase, maxSpeed, stepPaceCoefficient and minSpeed are ints here, so any fraction
         * is lost before storage: a caller holding 7.9 has to cast, and (int) 7.9 stores 7.
         */
        private int stepPaceBase;
        private int runTypeId;
        private long createTime;
        /**
         * The calorie, distance and step-count coefficients are doubles, unlike the int
         * stepPaceCoefficient below.
         */
        private double calorieCoefficient;
        private double distanceCoefficient;
        private double stepNumCoefficient;
        private String runTypeName;
        private String description;
        private int maxSpeed;
        private int stepPaceCoefficient;
        /**
         * Nothing keeps minSpeed at or below maxSpeed; both are stored as passed and read 0 until
         * set.
         */
        private int minSpeed;

        public void setStepPaceBase(int stepPaceBase) {
            this.stepPaceBase = stepPaceBase;
        }

        public int getStepPaceBase() {
            return stepPaceBase;
        }

        public void setDistanceCoefficient(double distanceCoefficient) {
            this.distanceCoefficient = distanceCoefficient;
        }

        public double getDistanceCoefficient() {
            return distanceCoefficient;
        }

        public void setRunTypeId(int runTypeId) {
            this.runTypeId = runTypeId;
        }

        public int getRunTypeId() {
            return runTypeId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setStepNumCoefficient(double stepNumCoefficient) {
            this.stepNumCoefficient = stepNumCoefficient;
        }

        public double getStepNumCoefficient() {
            return stepNumCoefficient;
        }

        public void setRunTypeName(String runTypeName) {
            this.runTypeName = runTypeName;
        }

        public String getRunTypeName() {
            return runTypeName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setMaxSpeed(int maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public int getMaxSpeed() {
            return maxSpeed;
        }

        public void setStepPaceCoefficient(int stepPaceCoefficient) {
            this.stepPaceCoefficient = stepPaceCoefficient;
        }

        public int getStepPaceCoefficient() {
            return stepPaceCoefficient;
        }

        public void setCalorieCoefficient(double calorieCoefficient) {
            this.calorieCoefficient = calorieCoefficient;
        }

        public double getCalorieCoefficient() {
            return calorieCoefficient;
        }

        public void setMinSpeed(int minSpeed) {
            this.minSpeed = minSpeed;
        }

        public int getMinSpeed() {
            return minSpeed;
        }
    }
}
