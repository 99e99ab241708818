/*
 * Holds a reply that lists addresses, each paired with a coordinate, next to an integer error
 * code. Both nested classes are inner (non-static), so code outside must create them through an
 * AddressWrapper instance, as in wrapper.new LocationEntity(lng, lat).
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class AddressWrapper implements Serializable {
    private int errCode;
    private List<AddressEntity> obj;

    public int getErrCode() {
        return errCode;
    }

    public List<AddressEntity> getObj() {
        return obj;
    }

    public class AddressEntity implements Serializable {
        private String address;
        private LocationEntity location;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public LocationEntity getLocation() {
            return location;
        }

        public void setLocation(LocationEntity location) {
            this.location = location;
        }
    }

    /**
     * Longitude first.
     */
    public class LocationEntity implements Serializable {
        private double lng;
        private double lat;

        /**
         * Both arguments are doubles, so swapping them compiles; passing (39.9, 116.4) for a point
         * at lng 116.4, lat 39.9 would silently store a different point.
         */
        public LocationEntity(double lng, double lat) {
            this.lng = lng;
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public double getLat() {
            return lat;
        }
    }
}
