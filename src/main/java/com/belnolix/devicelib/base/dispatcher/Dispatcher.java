/*
 * Wires one device class together: a CommonProtocol, the BleDevice channel map, and a
 * BleController it creates. Device notifications go from the controller through onDataToApp into
 * the protocol. Encoded packets come back through onDataToDevice, which resolves a channel key and
 * writes through the controller. The public methods mostly delegate to the controller or the
 * protocol, which lets the dispatcher serve as the entry point for one device.
 */
package com.belnolix.devicelib.base.dispatcher;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;

import java.util.UUID;

/**
 * 调度器：连接一类设备的协议、通道表与蓝牙控制器。
 * 设备数据 控制器 → 协议 → 回调；APP指令 协议 → 按通道key写入控制器。
 */
public class Dispatcher implements DataChangeCallBack {

    private CommonProtocol protocol;
    private BleDevice bleDevice;
    private BleController controller;

    public Dispatcher(CommonProtocol protocol, BleDevice bleDevice) {
        this.protocol = protocol;
        this.bleDevice = bleDevice;
        // Each dispatcher owns its own controller and therefore its own single link.
        controller = new BleController(bleDevice);
        // The dispatcher is the DataChangeCallBack of both the controller and the protocol, so
        // data in both directions passes through it.
        controller.setDataChangeCallBack(this);
        protocol.setDataChangeCallBack(this);
        // The protocol hands the controller to its layers in initProtocol, so it is set first.
        protocol.setControllerOperation(controller);
        protocol.initProtocol();
    }

    public void setCheckSystemBleCallback(CheckSystemBleCallback callback) {
        controller.setCheckSystemBleCallback(callback);
    }

    public void setStateChangeCallback(DeviceStateChangeCallback callback) {
        controller.setStateChangeCallback(callback);
    }

    public void setGetDeviceVersionCallback(GetDeviceVersionCallback callback) {
        protocol.setGetDeviceVersionCallback(callback);
    }

    public void setProtocolDataCallback(ProtocolDataCallback callback) {
        protocol.setProtocolDataCallback(callback);
    }

    /**
     * Starts each connection with fresh protocol layers, so no sequence number or buffered packet
     * is carried over from an earlier link.
     */
    public boolean connectDevice(BaseDevice device) {
        protocol.initProtocol();
        // Notify keys are chosen from the protocol type at connect time. With OLD_PROTOCOL the
        // FC22 key is enabled, otherwise FD19, so setProtocolType must come before connectDevice
        // to take effect.
        return controller.connect(device.getMacAddress(), bleDevice.getNotifyKeys(protocol.getProtocolType()));
    }

    /**
     * The user profile is kept by the manager, which sends it once the handshake is done.
     */
    public boolean connectDevice(BaseDevice device, BaseUserInfo userInfo) {
        return connectDevice(device);
    }

    public int notifyByUUID(DeviceUUID deviceUUID, boolean isEnable) {
        return controller.notifyByUUID(deviceUUID, isEnable);
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object obj) {
        // Commands from the app go straight to the protocol, which encodes them and returns them
        // through onDataToDevice.
        protocol.pushAPPDataToAnalyzer(cmdid, key, obj);
    }

    public boolean writeData(DeviceUUID deviceUUID, byte[] data) {
        return controller.writeData(deviceUUID, data);
    }

    public boolean disconnect(boolean isByManual) {
        return controller.disconnect(isByManual);
    }

    public boolean closeDevice() {
        return controller.closeDevice();
    }

    public boolean refreshDeviceCache() {
        return controller.refreshDeviceCache();
    }

    public String getDeviceAddress() {
        return controller.getDeviceAddress();
    }

    public int getProtocolType() {
        return protocol.getProtocolType();
    }

    public void setProtocolType(int protocolType) {
        // Changes the notify key chosen at the next connectDevice; an open link keeps its
        // channels.
        protocol.setProtocolType(protocolType);
    }

    public int getConnectState() {
        return controller.getConnectState();
    }

    public boolean isOpenChannel(String uuidKey) {
        return controller.isOpenChannel(uuidKey);
    }

    /**
     * Writes a protocol packet to the channel its key names in this device's UUID map.
     */
    @Override
    public boolean onDataToDevice(byte[] data, String uuidKey) {
        DeviceUUID deviceUUID = bleDevice.getUUIDMap().get(uuidKey);
        // A key missing from the map returns false without touching the controller. A write
        // refused by the controller also returns false.
        return deviceUUID != null && controller.writeData(deviceUUID, data);
    }

    @Override
    public void onDataToApp(byte[] data, UUID charUUID, String address) {
        // Passes the characteristic UUID and address along, so the protocol can tell channels and
        // devices apart.
        protocol.onDeviceData(data, charUUID, address);
    }
}
