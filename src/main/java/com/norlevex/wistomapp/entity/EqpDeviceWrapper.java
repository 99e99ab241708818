/*
 * Holds an error code and a list of per-session records, each with time, distance, loop, dpm,
 * consume time and calorie. The record has getters only, so its values arrive through
 * reflection-based filling of the reply. An instance built with new keeps 0 in every field.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class EqpDeviceWrapper implements Serializable {
    private int errCode;
    /**
     * Nothing defaults this list, so it stays null when the reply lacks it.
     */
    private List<EqpDeviceEntity> obj;

    public int getErrCode() {
        return errCode;
    }

    public List<EqpDeviceEntity> getObj() {
        return obj;
    }

    public class EqpDeviceEntity implements Serializable {
        private long time;
        private double distance;
        private int loop;
        private int dpm;
        private long consumeTime;
        private double calorie;

        public long getTime() {
            return time;
        }

        public double getDistance() {
            return distance;
        }

        public int getLoop() {
            return loop;
        }

        public int getDpm() {
            return dpm;
        }

        public long getConsumeTime() {
            return consumeTime;
        }

        public double getCalorie() {
            return calorie;
        }
    }
}
