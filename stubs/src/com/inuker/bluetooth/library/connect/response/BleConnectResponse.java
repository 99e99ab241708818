// Stand-in for the BluetoothKit (inuker) BleConnectResponse: the result of a connect, with the discovered services.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {

    void onResponse(int code, BleGattProfile data);
}
