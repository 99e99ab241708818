/*
 * Declaration order fixes each ordinal; DispatcherFactory chooses by constant.
 */
package com.belnolix.devicelib.base.entity;

/**
 * 设备类型
 */
public enum DeviceType {
    Tracker, ArmBand, Scale, Jump, KettleBell, HubConfig
}
