/*
 * Builds a new Dispatcher for a DeviceType by pairing its protocol with a channel map. Each call
 * creates a fresh Dispatcher and BleController, and the controller adds itself to FitBleKit's
 * switch callbacks. A null type throws NullPointerException at the switch.
 */
package com.belnolix.devicelib.base.dispatcher;

import com.belnolix.devicelib.armband.protocol.ArmBandProtocol;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.hubconfig.control.HubConfigDevice;
import com.belnolix.devicelib.hubconfig.protocol.HubConfigProtocol;
import com.belnolix.devicelib.jump.protocol.JumpProtocol;
import com.belnolix.devicelib.kettlebell.protocol.KettleBellProtocol;
import com.belnolix.devicelib.scale.control.ScaleDevice;
import com.belnolix.devicelib.scale.protocol.ScaleProtocol;
import com.belnolix.devicelib.tracker.control.TrackerDevice;
import com.belnolix.devicelib.tracker.protocol.TrackerProtocol;

/**
 * 按设备类型创建调度器。手环、臂带、跳绳、壶铃共用 FD00 服务的通道表。
 */
public class DispatcherFactory {

    public static Dispatcher newInstance(DeviceType type) {
        switch (type) {
            case ArmBand:
                return new Dispatcher(new ArmBandProtocol(), new TrackerDevice());
            case Scale:
                return new Dispatcher(new ScaleProtocol(), new ScaleDevice());
            case Jump:
                return new Dispatcher(new JumpProtocol(), new TrackerDevice());
            case KettleBell:
                return new Dispatcher(new KettleBellProtocol(), new TrackerDevice());
            case HubConfig:
                return new Dispatcher(new HubConfigProtocol(), new HubConfigDevice());
            default:
                // Tracker and any type without its own case get the tracker protocol.
                return new Dispatcher(new TrackerProtocol(), new TrackerDevice());
        }
    }
}
