/*
 * Pairs a scanned device with the RSSI of one sighting. BleScanner builds a new bean for every
 * matching result, so a device seen repeatedly is reported once per sighting. Neither field
 * changes after construction.
 */
package com.belnolix.devicelib.base.control.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的设备与信号强度
 */
public class BluetoothBean {

    private BluetoothDevice bleDevice;
    private int rssi;

    public BluetoothBean(BluetoothDevice bleDevice, int rssi) {
        this.bleDevice = bleDevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public int getRssi() {
        return rssi;
    }
}
