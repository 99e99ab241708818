/*
 * Sits between the Bluetooth link and the app: raw packets and parsed results from the device go
 * to an optional ProtocolDataCallback, outgoing bytes go through the DataChangeCallBack, and
 * version replies go to an optional GetDeviceVersionCallback. Callbacks come from the two-argument
 * constructor or the setters, and the protocol type defaults to the new protocol. Subclasses must
 * supply initProtocol.
 */
package com.belnolix.devicelib.base.protocol;

import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;

import java.util.UUID;

/**
 * 通用协议基类，负责转发设备数据、发送数据以及设备版本信息
 */
public abstract class CommonProtocol implements ProtocolDataCallback, DataChangeCallBack, GetDeviceVersionCallback {
    /**
     * Values for protocolType; isNewProtocol treats every value except OLD_PROTOCOL as the new
     * protocol, including unknown values such as 0.
     */
    public static final int NEW_PROTOCOL = 1;
    public static final int OLD_PROTOCOL = 2;

    protected int protocolType = NEW_PROTOCOL;//协议类型，默认为新协议
    //获取设备发来的数据的回调接口
    protected ProtocolDataCallback protocolDataCallback;
    //向设备发送数据的回调接口
    protected DataChangeCallBack dataChangeCallBack;
    /**
     * Only assigned here, through setControllerOperation; it is protected so subclasses can reach
     * it.
     */
    protected ControllerOperation controllerOperation;
    protected GetDeviceVersionCallback getDeviceVersionCallback;

    /**
     * Leaves every callback null, so the setters must be used before data flows; with null
     * callbacks, onDeviceData, onAnalyzedData and onGetDeviceVersion simply skip forwarding.
     */
    public CommonProtocol() {
    }

    public CommonProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        this.protocolDataCallback = protocolDataCallback;
        this.dataChangeCallBack = dataChangeCallBack;
    }

    /**
     * 是否是历史数据请求
     */
    protected boolean checkIsHistoryDataRequest(int dataType, int dataCmd, Object data) {

        //历史数据的dataType为4或6
        return dataType == 4
                || dataType == 6;
    }

    /**
     * 是否是设备版本获取回复
     */
    protected boolean checkIsDeviceVersionData(int dataType, int dataCmd, Object data) {
        // A version reply needs type 5, cmd 1 and an Integer payload; (5, 1, 3) matches, while (5,
        // 1, "3") or (5, 2, 3) does not.
        return dataType == 5
                && dataCmd == 1
                && data instanceof Integer;
    }

    protected void clearHistoryCache(int dataType, int dataCmd, Object data) {
    }

    public abstract void initProtocol();

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public boolean isNewProtocol() {
        return protocolType != OLD_PROTOCOL;
    }

    public void setProtocolDataCallback(ProtocolDataCallback protocolDataCallback) {
        this.protocolDataCallback = protocolDataCallback;
    }

    public void setDataChangeCallBack(DataChangeCallBack dataChangeCallBack) {
        this.dataChangeCallBack = dataChangeCallBack;
    }

    public void setControllerOperation(ControllerOperation controllerOperation) {
        this.controllerOperation = controllerOperation;
    }

    public void setGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
        this.getDeviceVersionCallback = getDeviceVersionCallback;
    }

    /**
     * 接收设备蓝牙的原始数据，转发给回调并交给应用
     */
    @Override
    public void onDeviceData(byte[] data, UUID uuid, String address) {
        // The external callback sees the raw bytes first, and onDataToApp then receives them even
        // when no callback is set.
        if (protocolDataCallback != null) {
            protocolDataCallback.onDeviceData(data, uuid, address);
        }
        onDataToApp(data, uuid, address);
    }

    /**
     * 处理解析后的设备数据
     */
    @Override
    public void onAnalyzedData(int dataType, int dataCmd, Object data) {

        //非接口获取的设备版本
        if (checkIsDeviceVersionData(dataType, dataCmd, data)) {
            // A version reply reaches the version callback here and is still forwarded below as
            // ordinary analyzed data, so it travels two paths.
            onGetDeviceVersion((Integer) data);
        }

        if (protocolDataCallback != null) {
            protocolDataCallback.onAnalyzedData(dataType, dataCmd, data);
        }
    }

    /**
     * 将数据发送给设备
     */
    @Override
    public boolean onDataToDevice(byte[] data, String macAddress) {
        // Requires dataChangeCallBack to be set; the result is whatever that callback returns.
        return dataChangeCallBack.onDataToDevice(data, macAddress);
    }

    /**
     * Also reached from onAnalyzedData with the unboxed version value; the value is dropped when
     * no version callback is registered.
     */
    @Override
    public void onGetDeviceVersion(int current) {
        if (getDeviceVersionCallback != null) {
            getDeviceVersionCallback.onGetDeviceVersion(current);
        }
    }
}
