/*
 * Supplies the scale's BLE channel table: four DeviceUUID entries pairing services FD00 and FC00
 * with their characteristics, as 16-bit ids expanded on the Bluetooth base UUID.
 */
package com.belnolix.devicelib.scale.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * 体脂秤通道：新协议 FD19 通知/FD1A 写，旧协议 FC22 通知/FC23 写
 */
public class ScaleDevice extends BleDevice {

    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // Built on the first call; later calls return the same map. Keys name the service and
        // characteristic ids.
        if (uuidMap == null) {
            uuidMap = new HashMap<>();
            uuidMap.put("ID_FD00_FD19", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC22", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC23", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc23-0000-1000-8000-00805f9b34fb"));
        }
        return uuidMap;
    }
}
