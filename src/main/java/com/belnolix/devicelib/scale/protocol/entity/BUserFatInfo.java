/*
 * Body-composition values of one weighing, already scaled to real units: fatInfo divides weight by
 * 100 and divides fat, water, muscle and bone by 10.
 */
package com.belnolix.devicelib.scale.protocol.entity;

/**
 * 一次称重的体脂数据
 */
public class BUserFatInfo {

    /**
     * Raw one-byte value, 0 to 255.
     */
    private int userId;
    private float weight;        // kg
    private float fat;           // %
    private float water;         // %
    private float muscle;        // %
    private float bone;          // kg
    private int bmr;             // kcal
    /**
     * Unscaled single byte, 0 to 255, unlike the fields above.
     */
    private int visceralFat;

    public BUserFatInfo(int userId, float weight, float fat, float water, float muscle, float bone, int bmr, int visceralFat) {
        this.userId = userId;
        this.weight = weight;
        this.fat = fat;
        this.water = water;
        this.muscle = muscle;
        this.bone = bone;
        this.bmr = bmr;
        this.visceralFat = visceralFat;
    }

    public float getFat() {
        return fat;
    }

    @Override
    public String toString() {
        return "BUserFatInfo{userId=" + userId + ", weight=" + weight + ", fat=" + fat + ", water=" + water
                + ", muscle=" + muscle + ", bone=" + bone + ", bmr=" + bmr + ", visceralFat=" + visceralFat + "}";
    }
}
