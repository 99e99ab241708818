/*
 * Pairs one packet's raw reading with the running totals JumpModel computed from it; both are
 * stored as given and only read afterwards.
 */
package com.belnolix.devicelib.jump.api.entity;

/**
 * 一包跳绳数据的原始值与累计值
 */
public class JumpData {

    private JumpPrimitivData primitivData;
    private JumpSportData sportData;

    public JumpData(JumpPrimitivData primitivData, JumpSportData sportData) {
        this.primitivData = primitivData;
        this.sportData = sportData;
    }

    public JumpSportData getSportData() {
        return sportData;
    }

    public JumpPrimitivData getPrimitivData() {
        return primitivData;
    }
}
