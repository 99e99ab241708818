/*
 * Describes the hub-configuration BLE device by supplying its table of GATT service and
 * characteristic UUID pairs, keyed by short string IDs.
 */
package com.belnolix.devicelib.hubconfig.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙设备实体类
 */

public class HubConfigDevice extends BleDevice{



    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // The table is built on the first call and stored in the inherited uuidMap field, so later
        // calls return that same map instance.
        if (uuidMap == null){
            uuidMap = new HashMap<>();
            // Each key names a service and characteristic by their 16-bit IDs on the Bluetooth
            // base UUID; 0x180D with 0x2A37 is the standard Heart Rate service and Heart Rate
            // Measurement characteristic.
            uuidMap.put("ID_180D_2A37",new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb","00002a37-0000-1000-8000-00805f9b34fb"));//180D服务
            // For example, ID_FD00_FD19 maps to service 0000fd00 and characteristic 0000fd19. The
            // FC00 and FD00 entries below follow the same pattern.
            uuidMap.put("ID_FD00_FD19",new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd19-0000-1000-8000-00805f9b34fb"));//FD19
            uuidMap.put("ID_FD00_FD1A",new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd1a-0000-1000-8000-00805f9b34fb"));//FD1A
            uuidMap.put("ID_FC00_FC22",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc22-0000-1000-8000-00805f9b34fb"));//FC22
            uuidMap.put("ID_FC00_FC21",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc21-0000-1000-8000-00805f9b34fb"));//FC21
            uuidMap.put("ID_FC00_FC20",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc20-0000-1000-8000-00805f9b34fb"));//FC20
            uuidMap.put("ID_FD00_FD18",new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd18-0000-1000-8000-00805f9b34fb"));//FD18
        }
        return uuidMap;
    }
}
