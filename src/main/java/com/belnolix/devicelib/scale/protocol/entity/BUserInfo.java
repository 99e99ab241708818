/*
 * Old-protocol user slot as the scale stores it; ScaleProtocolDecode reads and writes it as four
 * bytes per user, id first.
 */
package com.belnolix.devicelib.scale.protocol.entity;

/**
 * 秤上的用户：编号、身高(cm)、年龄、性别(1 男)
 */
public class BUserInfo {

    /**
     * Not set by the constructor, so it stays 0 until setId is called.
     */
    private int id;
    /**
     * Sent as one byte, so only 0 to 255 arrive unchanged; a height of 300 would go out as 44.
     */
    private int height;
    private int age;
    private int sex;

    public BUserInfo(int height, int age, int sex) {
        this.height = height;
        this.age = age;
        this.sex = sex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    @Override
    public String toString() {
        return "BUserInfo{id=" + id + ", height=" + height + ", age=" + age + ", sex=" + sex + "}";
    }
}
