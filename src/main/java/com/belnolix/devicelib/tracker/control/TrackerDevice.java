/*
 * Lazily builds and caches the table that maps string keys to service/characteristic UUID pairs,
 * each key naming the two short ids it joins, so other classes can address a characteristic by key
 * alone (OldTrackerProtocol, for instance, writes to "ID_FD00_FD18").
 */
package com.belnolix.devicelib.tracker.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>设备uuid管理实体</p>
 */
public class TrackerDevice extends BleDevice {

    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // The map is filled only on the first call; later calls return the same instance held in
        // the inherited uuidMap field.
        if (null == uuidMap) {
            uuidMap = new HashMap<String, DeviceUUID>();
            // The 180D/2A37 pair is the standard Bluetooth Heart Rate service and its Heart Rate
            // Measurement characteristic.
            uuidMap.put("ID_180D_2A37", new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD19", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC22", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC21", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC20", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD18", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd18-0000-1000-8000-00805f9b34fb"));

        }
        return uuidMap;
    }


}
