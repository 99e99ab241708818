/*
 * Carries one equipment session result with every measure held as a String, plus a list of integer
 * speed samples. Nothing here parses the values, so callers must convert strings such as distance
 * or consumeTime to numbers and handle null or non-numeric text themselves. It has only fields,
 * getters and setters, and it implements Serializable.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class EqpResultEntity implements Serializable {

    /**
     * deviceType is a String here, while DeviceRecordWrapper uses an int for a field of the same
     * name; callers do any conversion between the two.
     */
    private String deviceType;
    private String stype;
    private String distance;
    private String consumeTime;
    private String consumeCalorie;
    private String dpm;
    private String stepNum;
    private String loop;
    private String times;
    private String groups;
    /**
     * speedDatas stays null until it is set, and the getter returns the stored list itself, so
     * callers share that list with this object.
     */
    private List<Integer> speedDatas;

    public List<Integer> getSpeedDatas() {
        return speedDatas;
    }

    public void setSpeedDatas(List<Integer> speedDatas) {
        this.speedDatas = speedDatas;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public String getConsumeCalorie() {
        return consumeCalorie;
    }

    public void setConsumeCalorie(String consumeCalorie) {
        this.consumeCalorie = consumeCalorie;
    }

    public String getDpm() {
        return dpm;
    }

    public void setDpm(String dpm) {
        this.dpm = dpm;
    }

    public String getStepNum() {
        return stepNum;
    }

    public void setStepNum(String stepNum) {
        this.stepNum = stepNum;
    }

    public String getLoop() {
        return loop;
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }
}
