package com.belnolix.devicelib.base.control.interfaces;

/**
 * 系统蓝牙开关监听
 */
public interface CheckSystemBleCallback {

    /**
     * @param isOpen true 蓝牙已打开，false 已关闭
     */
    void onBleSwitchedBySystem(boolean isOpen);

    /**
     * 连接时蓝牙未打开，需要用户打开蓝牙
     */
    void onRequestSwitchOnBle();
}
