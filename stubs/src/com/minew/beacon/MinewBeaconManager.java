// Stand-in for the Minew beacon SDK MinewBeaconManager: ranges iBeacons (manufacturer data 0x004C) with Android's BluetoothLeScanner in one-second scan passes and reports them after each.
package com.minew.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MinewBeaconManager {
    private static final int APPLE = 0x004C;
    private static final int RANGE_INTERVAL = 1000;
    // a beacon unheard this long has gone
    private static final int GONE_AFTER = 10000;
    private static MinewBeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // newest advertisement per device address
    private final Map<String, MinewBeacon> beacons = new LinkedHashMap<>();
    private final List<MinewBeacon> appeared = new ArrayList<>();
    private MinewBeaconManagerListener listener;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            heard(result);
        }
    };

    private final Runnable range = new Runnable() {
        @Override
        public void run() {
            // a new pass, as the SDK scans in cycles
            scanner.stopScan(scanCallback);
            scanner.startScan(scanCallback);
            List<MinewBeacon> gone = new ArrayList<>();
            long now = SystemClock.elapsedRealtime();
            for (Iterator<MinewBeacon> it = beacons.values().iterator(); it.hasNext(); ) {
                MinewBeacon beacon = it.next();
                if (now - beacon.heardAt > GONE_AFTER) {
                    gone.add(beacon);
                    it.remove();
                }
            }
            if (listener != null) {
                if (!appeared.isEmpty()) {
                    listener.onAppearBeacons(new ArrayList<>(appeared));
                }
                if (!gone.isEmpty()) {
                    listener.onDisappearBeacons(gone);
                }
                listener.onRangeBeacons(new ArrayList<>(beacons.values()));
            }
            appeared.clear();
            if (scanner != null) {
                handler.postDelayed(this, RANGE_INTERVAL);
            }
        }
    };

    private MinewBeaconManager(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (listener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                    listener.onUpdateState(state == BluetoothAdapter.STATE_ON
                            ? BluetoothState.BluetoothStatePowerOn : BluetoothState.BluetoothStatePowerOff);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    // One manager per application.
    public static synchronized MinewBeaconManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new MinewBeaconManager(app);
        }
        return instance;
    }

    public void setDeviceManagerDelegateListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    public BluetoothState checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return BluetoothState.BluetoothStateNotSupport;
        }
        return adapter.isEnabled() ? BluetoothState.BluetoothStatePowerOn : BluetoothState.BluetoothStatePowerOff;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanner != null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
            handler.postDelayed(range, RANGE_INTERVAL);
        }
    }

    public void stopScan() {
        handler.removeCallbacks(range);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                // the adapter is already off, which ended the scan
            }
            scanner = null;
        }
        beacons.clear();
        appeared.clear();
    }

    // iBeacon frame after the company id: 0x02 0x15, UUID (16), major (2), minor (2), tx power (1)
    private void heard(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        String name = record.getDeviceName();
        if (name == null) {
            name = result.getDevice().getName();
        }
        // an advertisement counts from when it was received; an older one than held, or a stale one, changes nothing
        long heardAt = result.getTimestampNanos() / 1000000;
        MinewBeacon held = beacons.get(result.getDevice().getAddress());
        if (SystemClock.elapsedRealtime() - heardAt > GONE_AFTER || held != null && held.heardAt >= heardAt) {
            return;
        }
        MinewBeacon beacon = new MinewBeacon(name == null ? "" : name,
                ((data[18] & 0xFF) << 8) | (data[19] & 0xFF), ((data[20] & 0xFF) << 8) | (data[21] & 0xFF),
                result.getRssi(), heardAt);
        if (beacons.put(result.getDevice().getAddress(), beacon) == null) {
            appeared.add(beacon);
        }
    }
}
