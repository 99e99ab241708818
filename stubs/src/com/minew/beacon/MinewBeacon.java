// Stand-in for the Minew beacon SDK MinewBeacon: an iBeacon as heard in one advertisement.
package com.minew.beacon;

public class MinewBeacon {
    private final String name;
    private final int major;
    private final int minor;
    private final int rssi;
    // SystemClock.elapsedRealtime() when heard
    final long heardAt;

    MinewBeacon(String name, int major, int minor, int rssi, long heardAt) {
        this.name = name;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.heardAt = heardAt;
    }

    public MinewBeaconValue getBeaconValue(BeaconValueIndex index) {
        switch (index) {
            case MinewBeaconValueIndex_Name:
                return new MinewBeaconValue(name, 0);
            case MinewBeaconValueIndex_Major:
                return new MinewBeaconValue(String.valueOf(major), major);
            case MinewBeaconValueIndex_Minor:
                return new MinewBeaconValue(String.valueOf(minor), minor);
            default:
                return new MinewBeaconValue(String.valueOf(rssi), rssi);
        }
    }
}
