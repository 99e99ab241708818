/*
 * Plain mutable holder for the user's body data. Unlike BaseDevice it is not Serializable.
 * Dispatcher.connectDevice accepts it but does not read it.
 */
package com.belnolix.devicelib.base.entity;

/**
 * 用户信息：身高(cm)、体重(kg)、性别(1 男)、年龄
 */
public class BaseUserInfo {

    private int height;
    private float weight;
    private int sex;
    private int age;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
