/*
 * Scans in repeating passes of SCAN_PERIOD milliseconds on a main-thread handler. Each pass starts
 * a system LE scan and reports every result whose device name starts with a registered prefix. At
 * the end of a pass the scan is stopped, unFindDevice is called if nothing matched, and the next
 * pass starts while isScanning is true. stopScan breaks the cycle by removing the pending pass end
 * and stopping the scanner.
 */
package com.belnolix.devicelib.base.control.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.entity.DeviceType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BLE扫描：按设备类型的名称前缀过滤，每次发现都回调设备和信号强度。
 * 扫描分轮进行，每轮 SCAN_PERIOD 毫秒，一轮未发现设备时回调 unFindDevice，直到 stopScan。
 */
public class BleScanner {

    private static final long SCAN_PERIOD = 10000;
    /**
     * Putting a type again replaces its prefixes. Every type's prefixes are checked, and the first
     * match ends the search.
     */
    private Map<DeviceType, String[]> nameFilters = new LinkedHashMap<>();
    private BleScanCallBack callBack;
    private boolean isScanning;
    /**
     * Reset at the start of each pass, so unFindDevice reflects only the pass just ended.
     */
    private boolean isFoundInPass;
    private BluetoothLeScanner leScanner;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param names name prefixes, for example "HW" matches "HW12ABCDEFG"
     */
    public void addNameFilter(DeviceType type, String[] names) {
        nameFilters.put(type, names);
    }

    public void startScan(BleScanCallBack callBack) {
        // A second startScan first stops the earlier scan and timer, then replaces the callback.
        stopScan();
        this.callBack = callBack;
        isScanning = true;
        startPass();
    }

    public void stopScan() {
        isScanning = false;
        handler.removeCallbacks(passEnd);
        if (leScanner != null) {
            leScanner.stopScan(scanCallback);
            leScanner = null;
        }
    }

    /**
     * With Bluetooth off there is no scanner; the pass still ends and the next one tries again.
     */
    private void startPass() {
        isFoundInPass = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter missing or switched off there is no scanner. The pass still runs its
        // full 10000 ms and then reports not found.
        leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner != null) {
            leScanner.startScan(scanCallback);
        }
        // A result delivered inside startScan may already have stopped the scan.
        if (isScanning) {
            handler.postDelayed(passEnd, SCAN_PERIOD);
        }
    }

    private Runnable passEnd = new Runnable() {
        @Override
        public void run() {
            if (leScanner != null) {
                leScanner.stopScan(scanCallback);
                leScanner = null;
            }
            // With Bluetooth off, this calls unFindDevice once per pass, every 10000 ms, until
            // stopScan.
            if (!isFoundInPass) {
                callBack.unFindDevice();
            }
            if (isScanning) {
                startPass();
            }
        }
    };

    private boolean isNameMatched(String name) {
        for (String[] names : nameFilters.values()) {
            for (String prefix : names) {
                if (name.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // Results arriving after stopScan, or from devices without a name, are dropped.
            // Repeated sightings of the same device are not merged.
            if (!isScanning || name == null || !isNameMatched(name)) {
                return;
            }
            isFoundInPass = true;
            callBack.findDevice(new BluetoothBean(device, result.getRssi()));
        }
    };
}
