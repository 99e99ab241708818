/*
 * Holds a health measurement result: errCode and errMsg with a HealthDataEntity payload of body
 * and fitness readings such as height, weight, vital capacity, grip, jumps and push-ups. The class
 * only stores values through getters and setters and applies no units, ranges or validation.
 * HealthDataEntity is a non-static inner class, so it keeps a reference to its enclosing wrapper,
 * and Java serialization writes both.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class HealthDataWrapper implements Serializable {

    private int errCode;
    private String errMsg;
    /**
     * obj stays null until setObj is called.
     */
    private HealthDataEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public HealthDataEntity getObj() {
        return obj;
    }

    public void setObj(HealthDataEntity obj) {
        this.obj = obj;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public class HealthDataEntity implements Serializable {

        /**
         * Primitive fields default to 0, so a reading that was never set cannot be told apart from
         * a real zero.
         */
        private double vitalCapacity;
        private double reaction;
        private double sitAndReach;
        /**
         * sex is a bare int with no constants here, so the meaning of each value is set outside
         * this class.
         */
        private int sex;
        private double verticalJump;
        private double oneLegStanding;
        private double weight;
        private double grippingPower;
        /**
         * steps and pushUp are ints while the other readings are doubles, so these two cannot hold
         * fractional values.
         */
        private int steps;
        private double height;
        private int pushUp;

        public int getPushUp() {
            return pushUp;
        }

        public void setPushUp(int pushUp) {
            this.pushUp = pushUp;
        }

        public double getVitalCapacity() {
            return vitalCapacity;
        }

        public void setVitalCapacity(double vitalCapacity) {
            this.vitalCapacity = vitalCapacity;
        }

        public double getReaction() {
            return reaction;
        }

        public void setReaction(double reaction) {
            this.reaction = reaction;
        }

        public double getSitAndReach() {
            return sitAndReach;
        }

        public void setSitAndReach(double sitAndReach) {
            this.sitAndReach = sitAndReach;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public double getVerticalJump() {
            return verticalJump;
        }

        public void setVerticalJump(double verticalJump) {
            this.verticalJump = verticalJump;
        }

        public double getOneLegStanding() {
            return oneLegStanding;
        }

        public void setOneLegStanding(double oneLegStanding) {
            this.oneLegStanding = oneLegStanding;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public double getGrippingPower() {
            return grippingPower;
        }

        public void setGrippingPower(double grippingPower) {
            this.grippingPower = grippingPower;
        }

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }
    }
}
