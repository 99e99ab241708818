// Stand-in for the Minew beacon SDK BeaconValueIndex: which value of a beacon to read.
package com.minew.beacon;

public enum BeaconValueIndex {
    MinewBeaconValueIndex_Name,
    MinewBeaconValueIndex_Major,
    MinewBeaconValueIndex_Minor,
    MinewBeaconValueIndex_RSSI
}
