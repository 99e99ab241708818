/*
 * Routes decoded hub replies to a RealTimeDataListener. Only command 8 gets through. Each key then
 * selects one listener method, and the value is cast to the type that key carries. Raw device
 * bytes are ignored, so all the work happens in onAnalyzedData.
 */
package com.belnolix.devicelib.hubconfig.api;

import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.hubconfig.api.interfaces.RealTimeDataListener;

import java.util.List;
import java.util.UUID;

/**
 * Hub配置的数据回调：把 Hub 的回复(cmd 8)按 key 分发给 RealTimeDataListener。
 * 作为 HubConfig 调度器的 ProtocolDataCallback 使用。
 */
public class HubConfigDataCallback implements ProtocolDataCallback {

    /**
     * Must not be null for any dispatched key, since each case calls it without a check.
     */
    private RealTimeDataListener listener;

    public HubConfigDataCallback(RealTimeDataListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing; raw packets are not forwarded.
     */
    @Override
    public void onDeviceData(byte[] data, UUID charUUID, String address) {
    }

    @Override
    public void onAnalyzedData(int cmdid, int key, Object value) {
        if (cmdid != 8) {
            return;
        }
        // The decoder lets keys 1 and 3 fall through to other enums, so those are checked by type.
        switch (key) {
            case 1:
                if (value instanceof LoginStatus) {
                    listener.onGotLoginStatus((LoginStatus) value);
                }
                break;
            case 2:
                // A string is the hub's password; the number 0 means the hub has none.
                if (value instanceof String) {
                    listener.onGotLoginPwd(true, (String) value);
                } else {
                    // Any non-String value, including null, reports false with a fixed message in
                    // place of a password.
                    listener.onGotLoginPwd(false, "Hub未设置登录密码");
                }
                break;
            case 3:
                if (value instanceof WifiWorkingMode) {
                    listener.onGotWifiWorkingMode((WifiWorkingMode) value);
                }
                break;
            // Keys 4, 5, 8, 9 and 10 cast without a type check, so a value of another type throws
            // ClassCastException. A null value passes through as null, except for key 5, which
            // dereferences it.
            case 4:
                listener.onGotWifiStaInfo((WifiStaInfo) value);
                break;
            case 5:
                // Always reports success and passes on only the socket info inside the wrapper.
                listener.onGotWifiSocketInfo(true, ((GetOrSetWifiSocketInfo) value).getWifiSocketInfo());
                break;
            case 8:
                listener.onGotHubIpInfo((HubIpInfo) value);
                break;
            case 9:
                // Unchecked cast; the list's element type is not verified here.
                listener.onGotWifiList((List<ScannedWifiInfo>) value);
                break;
            case 10:
                listener.onGotWifiStatus((WifiStatus) value);
                break;
            // Keys 6, 7 and anything above 10 are dropped without notice.
            default:
                break;
        }
    }
}
