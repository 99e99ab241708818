/*
 * Mutable record of one piece of equipment: name, address, code, run type, id, rssi, video and
 * image links, unId and yard name. Each field has a plain getter and setter with no checks.
 * Strings stay null and ints stay 0 until set. Implementing Serializable lets the whole record
 * travel in a Bundle or Intent extra.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

/**
 * A piece of equipment, found by BLE or by its QR code.
 */
public class EqpDeviceInfo implements Serializable {
    private String name;
    private String address;
    private String code;
    /**
     * runType and id are ints, so an unset record reports 0, and a caller cannot tell "not set"
     * from a real 0.
     */
    private int runType;
    private int id;
    /**
     * Stored as given; nothing here refreshes it, so it holds the last value a caller set.
     */
    private int rssi;
    private String video;
    private String img;
    private String unId;
    private String yardName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUnId() {
        return unId;
    }

    public void setUnId(String unId) {
        this.unId = unId;
    }

    public String getYardName() {
        return yardName;
    }

    public void setYardName(String yardName) {
        this.yardName = yardName;
    }
}
