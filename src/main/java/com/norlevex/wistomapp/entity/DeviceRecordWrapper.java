/*
 * Holds a device usage result: an error code and message plus a DeviceRecordData payload. That
 * payload splits into per-device-type counts (DeviceRecordTimes) and history entries, each with a
 * time value and a list of per-device totals (DeviceRecordEntity). All types are plain fields with
 * getters and setters and no logic, and all implement Serializable. The nested types are
 * non-static inner classes, so each instance holds a reference to an enclosing
 * DeviceRecordWrapper, and Java serialization of one also writes that wrapper.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class DeviceRecordWrapper implements Serializable {

    /**
     * Nothing in this class checks errCode against obj, and obj stays null until setObj runs, so
     * callers must check both before reading the payload.
     */
    private int errCode;
    private String errMsg;
    private DeviceRecordData obj;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public DeviceRecordData getObj() {
        return obj;
    }

    public void setObj(DeviceRecordData obj) {
        this.obj = obj;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Each list stays null until its setter runs, so an absent list reads as null rather than
     * empty.
     */
    public class DeviceRecordData implements Serializable{
        private List<DeviceRecordTimes> useTime;
        private List<DeviceRecordHistory> useHistory;

        public List<DeviceRecordHistory> getUseHistory() {
            return useHistory;
        }

        public void setUseHistory(List<DeviceRecordHistory> useHistory) {
            this.useHistory = useHistory;
        }

        public List<DeviceRecordTimes> getUseTime() {
            return useTime;
        }

        public void setUseTime(List<DeviceRecordTimes> useTime) {
            this.useTime = useTime;
        }

    }

    /**
     * Pairs a numeric deviceType with a count and a name; nothing here ties the name to the type.
     */
    public class DeviceRecordTimes implements Serializable{

        private int deviceType;
        private int count;
        private String name;

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    /**
     * Groups per-device records under one time value. sumCalorie is a float here, while each
     * DeviceRecordEntity holds its own double sumCalorie, and nothing computes one from the other,
     * so the total is whatever was stored.
     */
    public class DeviceRecordHistory implements Serializable{

        private List<DeviceRecordEntity> deviceRecord;
        private float sumCalorie;
        private long time;

        public float getSumCalorie() {
            return sumCalorie;
        }

        public void setSumCalorie(float sumCalorie) {
            this.sumCalorie = sumCalorie;
        }

        public List<DeviceRecordEntity> getDeviceRecord() {
            return deviceRecord;
        }

        public void setDeviceRecord(List<DeviceRecordEntity> deviceRecord) {
            this.deviceRecord = deviceRecord;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
    /**
     * Per-device totals within one history entry. deviceType is an int like
     * DeviceRecordTimes.deviceType, but no code here links the two.
     */
    public class DeviceRecordEntity implements Serializable {
        private int deviceType;
        private double sumCalorie;
        private int dpm;
        /**
         * sumTime is a long, but sumStep is an int, so a step total cannot exceed int range here.
         */
        private long sumTime;
        private int sumStep;
        private double sumDistance;

        private String deviceName;

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public double getSumCalorie() {
            return sumCalorie;
        }

        public void setSumCalorie(double sumCalorie) {
            this.sumCalorie = sumCalorie;
        }

        public int getDpm() {
            return dpm;
        }

        public void setDpm(int dpm) {
            this.dpm = dpm;
        }

        public long getSumTime() {
            return sumTime;
        }

        public void setSumTime(long sumTime) {
            this.sumTime = sumTime;
        }

        public int getSumStep() {
            return sumStep;
        }

        public void setSumStep(int sumStep) {
            this.sumStep = sumStep;
        }

        public double getSumDistance() {
            return sumDistance;
        }

        public void setSumDistance(double sumDistance) {
            this.sumDistance = sumDistance;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }
}
