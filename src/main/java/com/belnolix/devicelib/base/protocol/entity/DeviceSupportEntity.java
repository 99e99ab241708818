/*
 * Groups a device's support flags into five parts: reminders, history storage, bicycle, heart rate
 * and ANT. Each part is a nested class of int flags, and the outer object only keeps references to
 * them. toString nests each part's own output, so the two multi-flag parts print field names while
 * the three single-flag parts print a bare number.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 设备支持类型：提醒、历史数据保存、单车、心率、ANT
 */
public class DeviceSupportEntity {

    /**
     * Only remind has a getter; the other four parts are set here and read back only through
     * toString.
     */
    private RemindSupport remind;
    private BigDataSaveSupport bigData;
    private BicycleSupport bicycle;
    private HeartRateSupport heartRate;
    private ANTSupport antSupport;

    public RemindSupport getRemind() {
        return remind;
    }

    public void setRemind(RemindSupport remind) {
        this.remind = remind;
    }

    public void setBigData(BigDataSaveSupport bigData) {
        this.bigData = bigData;
    }

    public void setBicycle(BicycleSupport bicycle) {
        this.bicycle = bicycle;
    }

    public void setHeartRate(HeartRateSupport heartRate) {
        this.heartRate = heartRate;
    }

    public void setAntSupport(ANTSupport antSupport) {
        this.antSupport = antSupport;
    }

    @Override
    public String toString() {
        // String concatenation calls each part's toString, so an unset part prints as the text
        // null instead of throwing.
        return "DeviceSupportEntity{remind=" + remind + ", bigData=" + bigData + ", bicycle=" + bicycle
                + ", heartRate=" + heartRate + ", antSupport=" + antSupport + "}";
    }

    /** 提醒支持，每项 0/1 */
    public static class RemindSupport {
        /**
         * Each reminder flag is an int, 0 or 1 by the class Javadoc, but no setter checks the
         * range, so any int is kept and printed as given.
         */
        private int keepFiled;
        private int telephone;
        private int callMsgShow;
        private int messageRemind;
        private int messageShow;
        private int alarmReimd;
        private int alarmShow;
        private int longSeate;
        private int drinkWater;

        /**
         * keepFiled can be set but has no getter, so toString is its only read path.
         */
        public void setKeepFiled(int keepFiled) {
            this.keepFiled = keepFiled;
        }

        public int getTelephone() {
            return telephone;
        }

        public void setTelephone(int telephone) {
            this.telephone = telephone;
        }

        public int getCallMsgShow() {
            return callMsgShow;
        }

        public void setCallMsgShow(int callMsgShow) {
            this.callMsgShow = callMsgShow;
        }

        public int getMessageRemind() {
            return messageRemind;
        }

        public void setMessageRemind(int messageRemind) {
            this.messageRemind = messageRemind;
        }

        /**
         * messageShow, like keepFiled, has a setter and no getter.
         */
        public void setMessageShow(int messageShow) {
            this.messageShow = messageShow;
        }

        public int getAlarmReimd() {
            return alarmReimd;
        }

        public void setAlarmReimd(int alarmReimd) {
            this.alarmReimd = alarmReimd;
        }

        public int getAlarmShow() {
            return alarmShow;
        }

        public void setAlarmShow(int alarmShow) {
            this.alarmShow = alarmShow;
        }

        public int getLongSeate() {
            return longSeate;
        }

        public void setLongSeate(int longSeate) {
            this.longSeate = longSeate;
        }

        public int getDrinkWater() {
            return drinkWater;
        }

        public void setDrinkWater(int drinkWater) {
            this.drinkWater = drinkWater;
        }

        @Override
        public String toString() {
            // Prints all nine flags by name in declaration order, including the two with no
            // getter.
            return "RemindSupport{keepFiled=" + keepFiled + ", telephone=" + telephone + ", callMsgShow=" + callMsgShow
                    + ", messageRemind=" + messageRemind + ", messageShow=" + messageShow + ", alarmReimd=" + alarmReimd
                    + ", alarmShow=" + alarmShow + ", longSeate=" + longSeate + ", drinkWater=" + drinkWater + "}";
        }
    }

    /** 历史数据保存支持，每项 0/1 */
    public static class BigDataSaveSupport {
        /**
         * Six int flags for the kinds of history the device can store; like the reminder flags
         * they are not range-checked.
         */
        private int sportDetail;
        private int heartRate;
        private int cadence;
        private int train;
        private int sleep;
        private int totalData;

        /**
         * BigDataSaveSupport has setters only, so its six flags can be read back only through
         * toString.
         */
        public void setSportDetail(int sportDetail) {
            this.sportDetail = sportDetail;
        }

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }

        public void setCadence(int cadence) {
            this.cadence = cadence;
        }

        public void setTrain(int train) {
            this.train = train;
        }

        public void setSleep(int sleep) {
            this.sleep = sleep;
        }

        public void setTotalData(int totalData) {
            this.totalData = totalData;
        }

        @Override
        public String toString() {
            return "BigDataSaveSupport{sportDetail=" + sportDetail + ", heartRate=" + heartRate + ", cadence=" + cadence
                    + ", train=" + train + ", sleep=" + sleep + ", totalData=" + totalData + "}";
        }
    }

    /**
     * Wraps one int flag; with no getter, the flag is visible only through toString.
     */
    public static class BicycleSupport {
        private int bicycle;

        public void setBicycle(int bicycle) {
            this.bicycle = bicycle;
        }

        @Override
        public String toString() {
            // Bare String.valueOf of the flag, so inside the outer toString a value of 1 shows as
            // bicycle=1 with no inner field name.
            return String.valueOf(bicycle);
        }
    }

    /**
     * Same single-flag shape as BicycleSupport, here for heart rate.
     */
    public static class HeartRateSupport {
        private int heartRate;

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }

        @Override
        public String toString() {
            return String.valueOf(heartRate);
        }
    }

    /**
     * Same single-flag shape again, for ANT.
     */
    public static class ANTSupport {
        private int ant;

        public void setAnt(int ant) {
            this.ant = ant;
        }

        @Override
        public String toString() {
            return String.valueOf(ant);
        }
    }
}
