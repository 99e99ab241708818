/*
 * Keeps the application Context for the SDK and turns the system Bluetooth switch broadcast into
 * calls on every registered CheckSystemBleCallback. init must run before any BleController
 * connects, because connect passes getContext() to connectGatt, and the receiver exists only after
 * init. Controllers add themselves through addBleSwitchCallback when they are constructed.
 */
package com.belnolix.devicelib;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SDK入口：保存应用Context，并监听系统蓝牙开关。应用启动时调用 init。
 */
public class FitBleKit {

    private static Context context;
    /**
     * Iteration walks a snapshot, so a callback added while the receiver is dispatching causes no
     * ConcurrentModificationException; adding the same callback twice keeps one entry.
     */
    private static final Set<CheckSystemBleCallback> bleSwitchCallbacks = new CopyOnWriteArraySet<>();

    public static void init(Context ctx) {
        // The application Context is stored, so this static field holds no Activity.
        context = ctx.getApplicationContext();
        BroadcastReceiver bleSwitchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A broadcast without the extra yields ERROR, which the check below drops.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only the settled states are reported; TURNING_ON and TURNING_OFF are skipped.
                if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
                    return;
                }
                for (CheckSystemBleCallback callback : bleSwitchCallbacks) {
                    callback.onBleSwitchedBySystem(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        context.registerReceiver(bleSwitchReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static Context getContext() {
        // Null until init has run.
        return context;
    }

    /**
     * Each BLE controller registers here once; the receiver fans the switch out to all of them.
     */
    public static void addBleSwitchCallback(CheckSystemBleCallback callback) {
        bleSwitchCallbacks.add(callback);
    }
}
