/*
 * Adds a payload to the equipment server's envelope. success and message come from NewBaseEntity.
 * data carries the device's image, MAC, type, id, name, video, yard name and run type.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

/**
 * Equipment found by its QR-code id.
 */
public class EqpScanWrapper extends NewBaseEntity {
    /**
     * Has no setter and no default, so it is null when the reply lacks it, whatever success says.
     */
    private EqpScanData data;

    public EqpScanData getData() {
        return data;
    }

    public class EqpScanData implements Serializable {
        private String deviceImg;
        private String deviceMac;
        private String deviceType;
        /**
         * deviceId is an int while deviceMac is a String; the two identify the device in different
         * forms and nothing here links them.
         */
        private int deviceId;
        private String deviceName;
        private String deviceVideo;
        private String yardName;
        private int runType;

        public String getDeviceImg() {
            return deviceImg;
        }

        public String getDeviceMac() {
            return deviceMac;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceVideo() {
            return deviceVideo;
        }

        public String getYardName() {
            return yardName;
        }

        public int getRunType() {
            return runType;
        }
    }
}
