// Stand-in for the BluetoothKit (inuker) BleNotifyResponse: the result of enabling notifications, then each notified value.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {

    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
