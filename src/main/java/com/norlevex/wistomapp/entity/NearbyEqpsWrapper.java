/*
 * Holds a status code and a list of nearby equipment sites, each with address, area, distance and
 * a GPS string. Unlike the other wrappers, its status field is named code rather than errCode.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the equipment server: code 0 is OK.
 */
public class NearbyEqpsWrapper implements Serializable {
    private int code;
    private List<NearbyEqpsEntity> obj;

    public int getCode() {
        return code;
    }

    public List<NearbyEqpsEntity> getObj() {
        return obj;
    }

    public class NearbyEqpsEntity implements Serializable {
        private String address;
        private String area;
        private double distance;
        /**
         * Kept as text, not numbers, so a caller has to split and parse it before using it as a
         * position.
         */
        private String gps;

        public String getAddress() {
            return address;
        }

        public String getArea() {
            return area;
        }

        public double getDistance() {
            return distance;
        }

        public String getGps() {
            return gps;
        }
    }
}
