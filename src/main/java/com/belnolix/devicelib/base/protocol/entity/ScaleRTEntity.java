/*
 * Holds one weighing from a body-fat scale: the time in milliseconds, the weight, two impedance
 * values, a unit code and a device type. Only the time and the weight can be read back; the other
 * four fields are set and then shown only by toString.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 体脂秤称重数据
 */
public class ScaleRTEntity {

    private long weightUtc;          // ms
    /**
     * Marked kg, while weightUnit is a separate int code; nothing in this class converts between
     * units.
     */
    private float weight;            // kg
    private float eleImpedance;
    private int weightUnit;
    private float encryptImpedance;
    private int deviceType;

    public long getWeightUtc() {
        return weightUtc;
    }

    public void setWeightUtc(long weightUtc) {
        this.weightUtc = weightUtc;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setEleImpedance(float eleImpedance) {
        this.eleImpedance = eleImpedance;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setEncryptImpedance(float encryptImpedance) {
        this.encryptImpedance = encryptImpedance;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "ScaleRTEntity{weightUtc=" + weightUtc + ", weight=" + weight + ", eleImpedance=" + eleImpedance
                + ", weightUnit=" + weightUnit + ", encryptImpedance=" + encryptImpedance + ", deviceType=" + deviceType + "}";
    }
}
