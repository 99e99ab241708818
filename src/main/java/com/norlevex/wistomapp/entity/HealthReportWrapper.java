/*
 * Holds a health report result: errCode and errMsg with a HealthReportData payload. The payload
 * pairs numeric bmi and vo2 values with quality strings and a nested HealthTip, which describes a
 * BMI band with a min, max, type, range text and tip text. Values are stored as given; nothing
 * here computes bmi, picks a quality label or checks that bmi lies between bmiMin and bmiMax. Both
 * nested classes are non-static inner classes, so each keeps a reference to an enclosing
 * HealthReportWrapper.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class HealthReportWrapper implements Serializable {

    private int errCode;
    private String errMsg;
    private HealthReportData obj;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public HealthReportData getObj() {
        return obj;
    }

    public void setObj(HealthReportData obj) {
        this.obj = obj;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public class HealthReportData implements Serializable {

        /**
         * The quality strings are independent of the numbers beside them; setting bmi does not
         * change bmiQuality, and setting vo2 does not change vo2Quality.
         */
        private String bmiQuality;
        private double vo2;
        private String vo2Quality;
        private double bmi;
        /**
         * healthTip is null until it is set, so callers check it before reading any tip field.
         */
        private HealthTip healthTip;


        public HealthTip getHealthTip() {
            return healthTip;
        }

        public void setHealthTip(HealthTip healthTip) {
            this.healthTip = healthTip;
        }

        public String getBmiQuality() {
            return bmiQuality;
        }

        public void setBmiQuality(String bmiQuality) {
            this.bmiQuality = bmiQuality;
        }

        public double getVo2() {
            return vo2;
        }

        public void setVo2(double vo2) {
            this.vo2 = vo2;
        }

        public String getVo2Quality() {
            return vo2Quality;
        }

        public void setVo2Quality(String vo2Quality) {
            this.vo2Quality = vo2Quality;
        }

        public double getBmi() {
            return bmi;
        }

        public void setBmi(double bmi) {
            this.bmi = bmi;
        }
    }
    /**
     * bmiMin and bmiMax are separate doubles with no ordering check, and bmiRange is a separate
     * String, so the range text and the two numbers are not kept in agreement.
     */
    public class HealthTip implements Serializable{
        private String bmiTip;
        private String bmiRange;
        private String bmiType;
        private int id;
        private double bmiMax;
        private double bmiMin;


        public void setBmiTip(String bmiTip) {
            this.bmiTip = bmiTip;
        }
        public String getBmiTip() {
            return bmiTip;
        }

        public void setBmiRange(String bmiRange) {
            this.bmiRange = bmiRange;
        }
        public String getBmiRange() {
            return bmiRange;
        }

        public void setBmiType(String bmiType) {
            this.bmiType = bmiType;
        }
        public String getBmiType() {
            return bmiType;
        }

        public void setId(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }

        public void setBmiMax(double bmiMax) {
            this.bmiMax = bmiMax;
        }
        public double getBmiMax() {
            return bmiMax;
        }

        public void setBmiMin(double bmiMin) {
            this.bmiMin = bmiMin;
        }
        public double getBmiMin() {
            return bmiMin;
        }

    }
}
