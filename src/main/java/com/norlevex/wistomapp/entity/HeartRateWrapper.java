/*
 * Holds an error code and a list of heart-rate samples, each a bpm integer paired with its time as
 * a string. Because the time is text, sorting or arithmetic on it needs parsing first.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class HeartRateWrapper implements Serializable {
    private int errCode;
    private List<HeartRateData> obj;

    public int getErrCode() {
        return errCode;
    }

    public List<HeartRateData> getObj() {
        return obj;
    }

    public class HeartRateData implements Serializable {
        private int bpm;
        private String timeStr;

        public int getBpm() {
            return bpm;
        }

        public String getTimeStr() {
            return timeStr;
        }
    }
}
