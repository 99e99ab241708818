package com.belnolix.devicelib.base.control.interfaces;

import com.belnolix.devicelib.base.control.entity.BluetoothBean;

/**
 * 扫描结果回调
 */
public interface BleScanCallBack {

    /**
     * Called for every sighting of a device whose name passes a filter, with its current RSSI.
     */
    void findDevice(BluetoothBean bluetoothBean);

    /**
     * Called when a scan pass ends without any matching device.
     */
    void unFindDevice();
}
