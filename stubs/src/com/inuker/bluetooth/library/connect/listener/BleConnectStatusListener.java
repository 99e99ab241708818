// Stand-in for the BluetoothKit (inuker) BleConnectStatusListener: connection state changes of one device.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {

    // status is Constants.STATUS_CONNECTED or STATUS_DISCONNECTED
    public abstract void onConnectStatusChanged(String mac, int status);
}
