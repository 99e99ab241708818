/*
 * Records one kettlebell session: start and end times in milliseconds, rest time in seconds, a
 * weight with its unit code, a user number, and counts for five kinds of movement. Apart from
 * atlasSwingSportCnt, which has a getter, every field is write-only and there is no toString, so
 * the other values cannot be read back through this class.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 壶铃一次运动记录：起止时间、休息时长、重量与各动作次数
 */
public class SportTypeCntEntity {

    /**
     * Both ends are in milliseconds, so the session length in seconds is (endSportUtc -
     * startSportUtc) / 1000, which is 90 for 0 and 90000; restTimeSeconds is stored on its own,
     * not derived from them.
     */
    private long startSportUtc;          // ms
    private long endSportUtc;            // ms
    private int restTimeSeconds;
    private int weight;
    private int userNumber;
    private int weightUnit;
    private int atlasSwingSportCnt;
    private int pullOverSportCnt;
    private int highPullSportCnt;
    private int extensionSportCnt;
    private int otherSportCnt;

    public void setStartSportUtc(long startSportUtc) {
        this.startSportUtc = startSportUtc;
    }

    public void setEndSportUtc(long endSportUtc) {
        this.endSportUtc = endSportUtc;
    }

    public void setRestTimeSeconds(int restTimeSeconds) {
        this.restTimeSeconds = restTimeSeconds;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getAtlasSwingSportCnt() {
        return atlasSwingSportCnt;
    }

    public void setAtlasSwingSportCnt(int atlasSwingSportCnt) {
        this.atlasSwingSportCnt = atlasSwingSportCnt;
    }

    public void setPullOverSportCnt(int pullOverSportCnt) {
        this.pullOverSportCnt = pullOverSportCnt;
    }

    public void setHighPullSportCnt(int highPullSportCnt) {
        this.highPullSportCnt = highPullSportCnt;
    }

    public void setExtensionSportCnt(int extensionSportCnt) {
        this.extensionSportCnt = extensionSportCnt;
    }

    public void setOtherSportCnt(int otherSportCnt) {
        this.otherSportCnt = otherSportCnt;
    }
}
