/*
 * Shows the tracker bound to the user's account and keeps a Bluetooth link to it. On creation it
 * asks the server for the bound device; the reply picks between the bind prompt panel and the
 * device panel. If the tracker is not yet linked, it schedules a BLE scan, and the scan callback
 * connects to the first device whose name matches the displayed name. The shared TrackerManager is
 * fetched only in the server reply, before any scan can start, so the scan and Bluetooth callbacks
 * can use it. Unbinding, the bind screen's result and onDestroy undo or replace this state.
 */
package com.norlevex.wistomapp.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BleScanner;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.GearWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.AlertButtonDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

/**
 * Implements BleScanCallBack so the scanner created in scannerBand reports results to findDevice
 * and unFindDevice.
 */
public class UserDeviceActivity extends BaseFragmentActivity implements BleScanCallBack {
    private TextView deviceNameTV;
    private TextView deviceStatusTV;
    private ImageView rssiIV;
    private LinearLayout gotoLL;
    private LinearLayout bindLL;
    private TrackerManager trackerManager;
    private BleScanner scanner;
    /**
     * Created when the activity is constructed, so posted runnables run on that thread; it delays
     * scannerBand and lets it be cancelled later.
     */
    private Handler handler = new Handler();
    /**
     * Each run drops any current link without a full teardown, listens for link state changes, and
     * builds a new scanner limited to tracker names in the filter list before scanning. It is only
     * posted from giveBindDevice after trackerManager is assigned.
     */
    private Runnable scannerBand = new Runnable() {
        @Override
        public void run() {
            trackerManager.disconnect(false);
            trackerManager.registerStateChangeCallback(stateChangeCallback);
            scanner = new BleScanner();
            //给扫描器加上搜索规则
            scanner.addNameFilter(DeviceType.Tracker, new String[]{"MOVE", "Track-ST", "ACS-605", "HW", "PE841B"});
            //开始搜索设备
            scanner.startScan(UserDeviceActivity.this);
        }
    };
    /**
     * Restarts scanning when the system turns Bluetooth on, but only if the link is below channel
     * open and scannerBand has already made a scanner.
     */
    private CheckSystemBleCallback checkSystemBleCallback = new CheckSystemBleCallback() {
        @Override
        public void onBleSwitchedBySystem(boolean opened) {
            if (opened) {
                if (trackerManager.getConnectState() < BleController.STATE_CHANNEL_OPEN && scanner != null)
                    scanner.startScan(UserDeviceActivity.this);
            }
        }

        @Override
        public void onRequestSwitchOnBle() {

        }
    };
    /**
     * Keeps the status text in step with the tracker link reported by TrackerManager.
     */
    private DeviceStateChangeCallback stateChangeCallback = new DeviceStateChangeCallback() {
        @Override
        public void onStateChange(String mac, int state) {
            // Channel open counts as connected, so scanning stops here as well as in findDevice.
            if (state == BleController.STATE_CHANNEL_OPEN) {
                deviceStatusTV.setText("已连接");
                deviceNameTV.setTextColor(getResources().getColor(R.color.color_333333));
                // 已连接
                if (scanner != null)
                    scanner.stopScan();
            } else {
                deviceStatusTV.setText("正在连接...");
                // States 0 and 2 leave the connecting text set above unchanged.
                switch (state) {
                    case 0:
                        break;
                    case 2:
                        // 正在连接
                        deviceStatusTV.setText("正在连接...");
                        break;
                }
            }
        }

        @Override
        public void onEnableWriteToDevice(String address, boolean enable) {

        }
    };

    /**
     * Binds views and click handlers, then starts the server lookup that decides which panel to
     * show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_device);
        deviceNameTV = (TextView) this.findViewById(R.id.band_device_name);
        deviceStatusTV = (TextView) this.findViewById(R.id.band_device_status);
        rssiIV = (ImageView) this.findViewById(R.id.band_device_rssi);
        gotoLL = (LinearLayout) this.findViewById(R.id.user_device_goto);
        bindLL = (LinearLayout) this.findViewById(R.id.user_device_bind_root);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_back_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.user_device_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 is the value onActivityResult checks for when the bind screen
                // returns.
                startActivityForResult(new Intent(UserDeviceActivity.this, BandDeviceActivity.class), 3);
            }
        });
        findViewById(R.id.user_device_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding only starts from the positive button; the negative handler does
                // nothing.
                new AlertButtonDialog(UserDeviceActivity.this).builder().setMsg("解除绑定后可重新绑定设备")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("解绑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unBindDevice();
                    }
                }).show();
            }
        });
        giveBindDevice();
    }

    /**
     * A network error or a non-zero errCode both show the bind prompt; errCode 0 shows the device
     * panel named after the server's watch name.
     */
    private void giveBindDevice() {
        HttpRequestManager.giveBindDevice(this, new OkHttpClientManager.RequestResultCallback<GearWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                gotoLL.setVisibility(View.VISIBLE);
                bindLL.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(GearWrapper result) {
                if (result.getErrCode() == 0) {
                    gotoLL.setVisibility(View.GONE);
                    bindLL.setVisibility(View.VISIBLE);
                    deviceNameTV.setText(result.getObj().getWatchName());
                    // Fetched and registered at most once per activity, because later replies find
                    // the field already set.
                    if (trackerManager == null) {
                        trackerManager = TrackerManager.getInstance();
                        trackerManager.registerCheckSystemBleCallback(checkSystemBleCallback);
                    }
                    // Any state at or above channel open is shown as connected and no scan is
                    // scheduled.
                    if (trackerManager.getConnectState() >= BleController.STATE_CHANNEL_OPEN) {
                        deviceStatusTV.setText("已连接");
                        deviceNameTV.setTextColor(getResources().getColor(R.color.color_333333));
                    } else {
                        // A null or empty MAC starts the scan at once. With a MAC, the system bond
                        // for that address is removed first and the scan begins 2000 ms later.
                        if (result.getObj().getWatchMac() == null || result.getObj().getWatchMac().equals("")) {
                            handler.post(scannerBand);
                        } else {
                            deleteSysBoundBle(result.getObj().getWatchMac());
                            handler.postDelayed(scannerBand, 2000);
                        }
                    }
                } else {
                    gotoLL.setVisibility(View.VISIBLE);
                    bindLL.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * On success it returns to the bind prompt and cancels a pending or running scan. It uses
     * TrackerManager.getInstance() because the field stays null if this screen was reached through
     * onActivityResult without a successful lookup.
     */
    private void unBindDevice() {
        HttpRequestManager.unBindDevice(this, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(UserDeviceActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity result) {
                if (result.getErrCode() == 0) {
                    gotoLL.setVisibility(View.VISIBLE);
                    bindLL.setVisibility(View.GONE);
                    handler.removeCallbacks(scannerBand);
                    if (scanner != null)
                        scanner.stopScan();
                    TrackerManager.getInstance().disconnect(false);
                } else {
                    // Server refusals show the server's own message rather than the network text.
                    Toast.makeText(UserDeviceActivity.this, result.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 3, and data must be present, before
        // the "trackerDevice" extra is read.
        if (requestCode == 3 && resultCode == 3 && data != null) {
            gotoLL.setVisibility(View.GONE);
            bindLL.setVisibility(View.VISIBLE);
            BaseDevice trackerDevice = (BaseDevice) data.getExtras().getSerializable("trackerDevice");
            deviceNameTV.setText(trackerDevice.getName());
            deviceNameTV.setTextColor(getResources().getColor(R.color.color_333333));
            // The status is set to connected directly from the result, without asking
            // TrackerManager.
            deviceStatusTV.setText("已连接");
        }
    }


    /**
     * Works only when a default adapter exists and is on. Otherwise no bond is touched.
     */
    private void deleteSysBoundBle(String address) {
        List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ((bluetoothAdapter != null) && (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)) {
            // The bonded set is copied into a list; an empty set leaves the list empty and the
            // loop below does nothing.
            Set<BluetoothDevice> bondeDevices = bluetoothAdapter.getBondedDevices();
            if (bondeDevices.size() > 0) {
                for (BluetoothDevice device : bondeDevices) {
                    deviceList.add(device);
                }
            }
            for (BluetoothDevice device : deviceList) {
                String thismac = device.getAddress();
                // Addresses are compared with case-sensitive equals, so the server MAC must use
                // the same letter case as the system reports.
                if (thismac.equals(address)) {
                    Method method;
                    try {
                        // removeBond is not part of the public BluetoothDevice API, so it is
                        // looked up and called through reflection. Any failure is logged and the
                        // loop goes on.
                        method = device.getClass().getMethod("removeBond", (Class[]) null);
                        method.invoke(device, (Object[]) null);
                    } catch (Exception e) {
                        Log.e("", e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * Matching is by name only: the advertised name is compared case-insensitively with the
     * trimmed displayed name, so an advert "move-01" matches a shown "MOVE-01 ".
     */
    @Override
    public void findDevice(BluetoothBean bluetoothBean) {
        if (bluetoothBean.getBleDevice().getName().equalsIgnoreCase(deviceNameTV.getText().toString().trim())) {
            // A fresh tracker descriptor is built from the scan result's address and name for
            // TrackerManager to connect to.
            BaseDevice device = new BaseDevice();
            device.setDeviceType(DeviceType.Tracker);
            device.setMacAddress(bluetoothBean.getBleDevice().getAddress());
            device.setName(bluetoothBean.getBleDevice().getName());
            // 连接的协议类型
            trackerManager.setProtocolType(1);
            trackerManager.connectDevice(device);
            // 找到指定设备后停止扫描
            if (scanner != null)
                scanner.stopScan();
        }
    }

    /**
     * A scan that ends without a match changes nothing; the status stays as it was.
     */
    @Override
    public void unFindDevice() {
        //未搜索到设备
    }

    /**
     * Cancels a pending scannerBand, stops scanning and drops both callbacks so the singleton
     * stops calling into this destroyed activity. The tracker link itself is not closed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止扫描设备
        handler.removeCallbacks(scannerBand);
        if (scanner != null)
            scanner.stopScan();
        if (trackerManager != null) {
            trackerManager.unregistStateChangeCallback(stateChangeCallback);
            trackerManager.unregisterCheckSystemBleCallback(checkSystemBleCallback);
        }
    }
}
