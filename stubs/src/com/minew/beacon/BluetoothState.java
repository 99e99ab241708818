// Stand-in for the Minew beacon SDK BluetoothState: the Bluetooth adapter's power state.
package com.minew.beacon;

public enum BluetoothState {
    BluetoothStateNotSupport,
    BluetoothStatePowerOff,
    BluetoothStatePowerOn
}
