// Stand-in for the Minew beacon SDK MinewBeaconManagerListener: beacons coming, going and in range, and adapter state.
package com.minew.beacon;

import java.util.List;

public interface MinewBeaconManagerListener {

    void onAppearBeacons(List<MinewBeacon> beacons);

    void onDisappearBeacons(List<MinewBeacon> beacons);

    void onRangeBeacons(List<MinewBeacon> beacons);

    void onUpdateState(BluetoothState state);
}
