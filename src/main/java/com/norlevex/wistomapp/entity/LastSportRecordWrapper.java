/*
 * Carries a response envelope made of an error code, an error message and one payload record,
 * where the payload is an inner class holding the figures of a single sport session. The outer
 * class and the inner record only store and return values, and no method computes, checks or
 * converts any field. Because LastSportRecordEntity is a non-static inner class, an instance can
 * only be created through an existing wrapper, and Java serialization writes that enclosing
 * wrapper along with the record. Neither class declares serialVersionUID, so the runtime derives
 * one from the class shape, and adding or removing a field changes it.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

/**
 * 跑步记录在来前面一条记录数据
 */
public class LastSportRecordWrapper implements Serializable {

    /**
     * Null until setObj is called; while unset, errCode reads 0 and errMsg reads null, the Java
     * defaults.
     */
    private LastSportRecordEntity obj;
    private int errCode;
    private String errMsg;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public LastSportRecordEntity getObj() {
        return obj;
    }

    public void setObj(LastSportRecordEntity obj) {
        this.obj = obj;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Every number is kept as a primitive, so a field that was never set reads as 0 or 0.0 rather
     * than null and cannot be told apart from a real zero.
     */
    public class LastSportRecordEntity implements Serializable{

        private int id;
        private int userId;
        private int parkId;
        private int wayId;
        /**
         * Distance, pace, calorie, position and speed are doubles while consumeTime and createTime
         * are longs; each setter stores its value as given, with no unit conversion or range
         * check.
         */
        private double distance;
        private int stepNum;
        private double stepPace;
        private double consumeCalorie;
        private long consumeTime;
        private long createTime;
        private int stype;
        private double latitude;
        private double longitude;
        private double speed;


        public void setConsumeTime(long consumeTime) {
            this.consumeTime = consumeTime;
        }

        public long getConsumeTime() {
            return consumeTime;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public double getDistance() {
            return distance;
        }

        public void setStype(int stype) {
            this.stype = stype;
        }

        public int getStype() {
            return stype;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public int getParkId() {
            return parkId;
        }

        public void setWayId(int wayId) {
            this.wayId = wayId;
        }

        public int getWayId() {
            return wayId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setStepNum(int stepNum) {
            this.stepNum = stepNum;
        }

        public int getStepNum() {
            return stepNum;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public double getConsumeCalorie() {
            return consumeCalorie;
        }

        public void setConsumeCalorie(double consumeCalorie) {
            this.consumeCalorie = consumeCalorie;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public double getStepPace() {
            return stepPace;
        }

        public void setStepPace(double stepPace) {
            this.stepPace = stepPace;
        }

    }
}
