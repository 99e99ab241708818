/*
 * Declares the callbacks that deliver hub configuration results to the app. The results cover
 * Wi-Fi state and scans, hub login, working mode, station and socket settings, and the hub's own
 * IP details. Each callback receives one decoded result object, or a success flag together with a
 * result.
 */
package com.belnolix.devicelib.hubconfig.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;

import java.util.List;

/**
 * Two callbacks carry an isSuccess flag. For onGotLoginPwd, the single string holds either the
 * password or an error tip, depending on that flag.
 */
public interface RealTimeDataListener {
    /**
     * 获取Wi-Fi的连接状态与错误码
     */
    void onGotWifiStatus(WifiStatus wifiStatus);

    /**
     * 获取扫描的Wi-Fi列表
     */
    void onGotWifiList(List<ScannedWifiInfo> wifiList);

    /**
     * 获取Hub登录密码的操作结果
     */
    void onGotLoginPwd(boolean isSuccess, String loginPwdOrErrorTip);

    /**
     * 获取Hub登录状态
     */
    void onGotLoginStatus(LoginStatus loginStatus);

    /**
     * 获取Wi-Fi工作模式
     */
    void onGotWifiWorkingMode(WifiWorkingMode workingMode);

    /**
     * 获取StaWifi信息
     */
    void onGotWifiStaInfo(WifiStaInfo wifiStaInfo);

    /**
     * 获取所有socket的工作模式与ip、端口，以及间隔时长
     */
    void onGotWifiSocketInfo(boolean isSuccess, WifiSocketInfo socketInfo);

    /**
     * 获取Hub自己的ip信息
     */
    void onGotHubIpInfo(HubIpInfo hubIpInfo);
}
