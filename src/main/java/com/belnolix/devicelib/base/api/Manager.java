/*
 * Serves as the base of the public API: it forwards connection, write and protocol requests to a
 * Dispatcher and passes the Dispatcher's Bluetooth-switch, device-state and version events on to
 * listener sets that clients register. The constructor installs this object as the Dispatcher's
 * handler for those events and for protocol data, so a single Manager receives them all. State
 * events reach client listeners first, then the subclass through onConnectStateChange and, for an
 * open channel, onOpenSuccessChannel.
 */
package com.belnolix.devicelib.base.api;

import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.api.interfaces.ManageOperation;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolOperation;

import java.util.HashSet;
import java.util.Set;

/**
 * @Description api子类，抽象类，统一管理其他回调监听，定义了api的对外接口。
 */
public abstract class Manager implements CheckSystemBleCallback, ManageOperation, DeviceStateChangeCallback, GetDeviceVersionCallback, ProtocolDataCallback,ProtocolOperation {

    /**
     * Every request and query below is handed to this Dispatcher unchanged, and its result is
     * returned as is.
     */
    protected Dispatcher dispatcher;

    /**
     * In these listener sets, a callback registered twice is stored once, and a null callback is
     * refused with false.
     */
    protected Set<CheckSystemBleCallback> checkSystemBleCallbackSet=new HashSet<>();  //蓝牙开关监听
    protected HashSet<DeviceStateChangeCallback> deviceStateSet =new HashSet<>();  //设备状态监听
    protected HashSet<GetDeviceVersionCallback>getDeviceVersionCallbackSet=new HashSet<>();//获取设备版本号监听

    public Manager(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // This object is registered for all four Dispatcher callback types, so events reach the
        // listener sets only through this Manager.
        this.dispatcher.setCheckSystemBleCallback(this);
        this.dispatcher.setStateChangeCallback(this);
        this.dispatcher.setGetDeviceVersionCallback(this);
        this.dispatcher.setProtocolDataCallback(this);
    }

    /**
     * @Description 注册客户端蓝牙开关状态监听
     */
    @Override
    public boolean registerCheckSystemBleCallback(CheckSystemBleCallback callback) {
        // Returns false for null or for a callback that is already registered.
        return callback!=null?checkSystemBleCallbackSet.add(callback):false;
    }
    /**
     * @Description 取消监听设备,如果不取消监听，可能会导致对象无法销毁，而导致内存泄漏
     */
    @Override
    public boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback callback) {
        return callback!=null?checkSystemBleCallbackSet.remove(callback):false;
    }

    /**
     * @Description 注册客户端设备状态监听
     */
    @Override
    public synchronized boolean registerStateChangeCallback(DeviceStateChangeCallback callback) {
        // Synchronized, like stateListeners, so taking a copy for notification never overlaps a
        // change to deviceStateSet.
        return callback!=null?deviceStateSet.add(callback):false;
    }

    /**
     * @Description 取消监听设备,如果不取消监听，可能会导致对象无法销毁，而导致内存泄漏
     */
    @Override
    public synchronized boolean unregistStateChangeCallback(DeviceStateChangeCallback callback) {
        return callback!=null?deviceStateSet.remove(callback):false;
    }

    /**
     *@Description 注册客户端获取设备版本号监听
     */
    @Override
    public boolean registerGetDeviceVersionCallback(GetDeviceVersionCallback callback) {
        return callback!=null?getDeviceVersionCallbackSet.add(callback):false;
    }

    /**
     *@Description 取消监听设备版本
     */
    @Override
    public boolean unregisterGetDeviceVersionCallback(GetDeviceVersionCallback callback) {
        return callback!=null?getDeviceVersionCallbackSet.remove(callback):false;
    }

    /**
     * @Description 监听蓝牙状态------返回设备蓝牙开关状态给到客户端，true-开启，false-关
     * @param isOpen
     */
    @Override
    public void onBleSwitchedBySystem(boolean isOpen) {
        // This set is iterated directly, unlike the device-state listeners, which are notified
        // through a copy.
        for (CheckSystemBleCallback callback:checkSystemBleCallbackSet){
            if(callback==null)continue;
            callback.onBleSwitchedBySystem(isOpen);
        }
    }
    /**
     * @Description 设备申请系统打开蓝牙，如果用户选择不打开，那么需要用户知晓
     */
    @Override
    public void onRequestSwitchOnBle() {
        for (CheckSystemBleCallback callback:checkSystemBleCallbackSet){
            if(callback==null)continue;
            callback.onRequestSwitchOnBle();
        }
    }
    /**
     * 连接设备
     *
     * @param device 设备信息实体
     */
    @Override
    public boolean connectDevice(BaseDevice device) {
        return dispatcher.connectDevice(device);
    }
    /**
     * 连接设备
     *
     * @param device 设备信息实体
     */
    @Override
    public boolean connectDevice(BaseDevice device, BaseUserInfo userInfo) {
        return dispatcher.connectDevice(device, userInfo);
    }
    /**
     * 根据UUID打开通信Channel
     * @param deviceUUID 要通信的设备通道
     * @param isEnable true=打开，false=关闭
     */
    @Override
    public int notifyByUUID(DeviceUUID deviceUUID, boolean isEnable) {
        return dispatcher.notifyByUUID(deviceUUID,isEnable);
    }
    /**
     * @Description 将APP数据转为字节数组
     * @param cmdid：app下发的指令，通过指令设置key或value
     * @param key：只针对某一类指令，再有子标识，可以通过枚举定义
     * @param obj 不同指令对应不同的object
     */
    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object obj) {
        // No checks are made at this level; the command goes to the Dispatcher exactly as given.
        dispatcher.pushAPPDataToAnalyzer(cmdid,key,obj);
    }
    /**
     * 发送数据
     *
     * @param charateristicUUID 通道UUID
     * @param datas             字节数组
     * @return 是否发送成功
     */
    @Override
    public boolean writeData(DeviceUUID charateristicUUID, byte[] datas) {
        return dispatcher.writeData(charateristicUUID,datas);
    }
    /**
     * 断开连接
     *
     * @param isByManual 是否手动断开
     */
    @Override
    public boolean disconnect(boolean isByManual) {
        return dispatcher.disconnect(isByManual);
    }

    /**
     * 取消连接并关闭Gatt连接
     */
    @Override
    public boolean closeDevice() {
        return dispatcher.closeDevice();
    }
    /**
     * 刷新BleDeviceCache
     */
    @Override
    public boolean refreshDeviceCache() {
        return dispatcher.refreshDeviceCache();
    }
    /**
     * 返回设备ID
     *
     * @return String
     */
    @Override
    public String getDeviceAddress() {
        return dispatcher.getDeviceAddress();
    }

    /**
     * @Description 监听设备状态变化------返回设备连接状态给到客户端
     * @param state
     */
    @Override
    public void onStateChange(String deviceAddress, int state) {
        // Client listeners receive the new state before the subclass hooks run.
        for (DeviceStateChangeCallback callback: stateListeners()){
            callback.onStateChange(deviceAddress,state);
        }
        onConnectStateChange(deviceAddress,state);
        // onOpenSuccessChannel runs only for STATE_CHANNEL_OPEN, after onConnectStateChange has
        // already seen the same state.
        if(state == BleController.STATE_CHANNEL_OPEN) {
            onOpenSuccessChannel(deviceAddress);
        }
    }

    /**
     * @Description 监听设备通道是否打开
     * @param isSuccess
     */
    @Override
    public void onEnableWriteToDevice(String deviceAddress, boolean isSuccess) {
        // Notified through a copy, as in onStateChange.
        for (DeviceStateChangeCallback callback:stateListeners()){
            callback.onEnableWriteToDevice(deviceAddress,isSuccess);
        }
    }

    /** A copy of the listeners, so a listener may register or unregister while they are called. */
    private synchronized HashSet<DeviceStateChangeCallback> stateListeners() {
        // The lock is held only while copying, so the listener calls themselves run without it.
        return new HashSet<>(deviceStateSet);
    }


    /**
     * @param onGetDeviceVersion 升级版本号
     */
    @Override
    public void onGetDeviceVersion(int onGetDeviceVersion) {
        // The set is iterated directly, so a listener must not register or unregister from inside
        // this call.
        for (GetDeviceVersionCallback callback:getDeviceVersionCallbackSet){
            callback.onGetDeviceVersion(onGetDeviceVersion);
        }
    }
    /**
     * 应用层获取当前协议类型接口
     */
    @Override
    public int getProtocolType() {
        return dispatcher.getProtocolType();
    }
    /**
     * 设置协议类型
     *
     * @param connectProtocol 协议类型
     */
    @Override
    public void setProtocolType(int connectProtocol) {
        // The Dispatcher keeps this value, and getProtocolType reads it back from there.
        dispatcher.setProtocolType(connectProtocol);

    }
    /**
     * 返回当前通信状态
     *
     * @return int
     */
    @Override
    public int getConnectState() {
        return dispatcher.getConnectState();
    }
    /**
     * 判断设备通道是否打开
     */
    @Override
    public boolean isOpenChannel(String deviceAddress) {
        return dispatcher.isOpenChannel(deviceAddress);
    }

    /**
     * Called for every state change, after all client state listeners have been notified.
     */
    public abstract void onConnectStateChange(String deviceAddress,int state);

    /**
     * Called only when the state equals BleController.STATE_CHANNEL_OPEN, right after
     * onConnectStateChange.
     */
    public abstract void onOpenSuccessChannel(String deviceAddress);

}
