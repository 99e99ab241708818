/*
 * Holds the service and characteristic UUID of one channel, parsed with UUID.fromString. A
 * malformed string throws IllegalArgumentException in the constructor. BleController resolves the
 * pair through gatt.getService and then getCharacteristic.
 */
package com.belnolix.devicelib.base.control.entity;

import java.util.UUID;

/**
 * 设备通道：服务UUID与特征UUID
 */
public class DeviceUUID {

    private UUID serviceUuid;
    private UUID characteristicUuid;

    public DeviceUUID(String serviceUuid, String characteristicUuid) {
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.characteristicUuid = UUID.fromString(characteristicUuid);
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }
}
