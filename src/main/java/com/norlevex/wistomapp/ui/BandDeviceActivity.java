/*
 * Pairs a fitness band. It scans for Bluetooth LE devices using a fixed name filter and lists them
 * with a signal icon. It connects to the row the user taps through TrackerManager. When the state
 * callback reports STATE_CHANNEL_OPEN, the activity stops scanning, turns heart rate on and
 * reports the device to the server. Server success returns the device to the caller with result
 * code 3 under "trackerDevice". trackerDevice is the state shared along this path: it is set on a
 * tap and read when reporting. onDestroy stops the scan, switches heart rate off and removes both
 * listeners.
 */
package com.norlevex.wistomapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BleScanner;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.interfaces.HeartRateValueListener;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.widget.TipsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

public class BandDeviceActivity extends BaseFragmentActivity implements BleScanCallBack {

    /**
     * A ListView backed by ResultAdapter.
     */
    private ListView contentRV;
    /**
     * Empty-state image, visible until the first scan result arrives; addResult hides it.
     */
    private ImageView noDataIV;

    //扫描相关
    private ResultAdapter mResultAdapter;
    private BleScanner scanner;
    
    //数据相关
    private BaseDevice trackerDevice;
    private TrackerManager trackerManager;
    private int protocolType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //状态栏
        setStatusBarColor(Color.parseColor("#323545"));
        setContentView(R.layout.activity_band_device);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * stateChangeCallback and valueListener are created by field initialisers when the activity is
     * constructed, so they are already non-null when used here. The scanner is given the listed
     * names as its Tracker filter. Scanning starts last, after the adapter is attached, because
     * results go straight into mResultAdapter through findDevice.
     */
    private void init(){
        //返回
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BandDeviceActivity.this.finish();
            }
        });

        noDataIV = findViewById(R.id.content_nodata);
        contentRV = findViewById(R.id.content_content);

        //适配器
        mResultAdapter = new ResultAdapter(this);
        contentRV.setAdapter(mResultAdapter);

        //获取智能设备管理的实例，该实例用于连接手环并获取手环数据
        trackerManager = TrackerManager.getInstance();
        //注册设备状态监听器
        trackerManager.registerStateChangeCallback(stateChangeCallback);
        //实例化扫描设备类
        scanner = new BleScanner();
        //过滤特定名称的设备
        scanner.addNameFilter(DeviceType.Tracker, new String[]{
                "MOVE", "Track-ST", "ACS-605", "HW", "PE841B"
        });
        //扫描设备
        scanner.startScan(this);
    }

    //设备连接的状态监听器
    private DeviceStateChangeCallback stateChangeCallback = new DeviceStateChangeCallback() {

        // Only the channel-open state is acted on; every other state value is ignored.
        @Override
        public void onStateChange(String deviceName, int state) {
            //5：设备连接成功状态
            if (state == BleController.STATE_CHANNEL_OPEN) {
                // Ending the scan here stops new rows from being added once a device is connected.
                scanner.stopScan();
                trackerManager.setHearRateSwitch(1);// 开启心率
                trackerManager.setHeartRateValueListener(valueListener);

                //上报设备
                bandDeviceToUser();
            }
        }

        @Override
        public void onEnableWriteToDevice(String s, boolean b) {

        }
    };
    //实时心率监听
    private HeartRateValueListener valueListener = new HeartRateValueListener() {

        // Each reading is only toasted as its toString and is not stored.
        @Override
        public void onRTHeartRate(RTHeartRate paramRTHeartRate) {
            Toast.makeText(BandDeviceActivity.this, paramRTHeartRate.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Every scan report, new or repeated, goes to addResult, which merges reports by MAC address.
     */
    @Override
    public void findDevice(BluetoothBean paramBluetoothBean) {
        mResultAdapter.addResult(paramBluetoothBean);
    }

    @Override
    public void unFindDevice() {

    }

    /**
     * 上报绑定设备
     */
    private void bandDeviceToUser(){
        // If the channel opens while no row has been tapped, there is no device to report, so the
        // method returns without a request.
        if (trackerDevice == null){
            return;
        }
        // The first argument is the last 7 characters of the name, e.g. "HW12ABCDEFG" gives
        // "ABCDEFG". A name shorter than 7 characters is used whole.
        HttpRequestManager.bandDeviceToUser(BandDeviceActivity.this, trackerDevice.getName().substring(Math.max(0, trackerDevice.getName().length()-7),trackerDevice.getName().length()), trackerDevice.getName(), trackerDevice.getMacAddress(), new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // The connecting dialog shown at tap time is dismissed here and in onResponse, on
                // both server outcomes.
                TipsDialog.disDialog();
                Toast.makeText(BandDeviceActivity.this,"设备暂时无法绑定到用户",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity response) {
                TipsDialog.disDialog();
                if (response.getErrCode() == 0){
                    // BaseDevice goes in as an Intent extra, so it has to be Serializable or
                    // Parcelable for putExtra to accept it.
                    setResult(3,new Intent().putExtra("trackerDevice",trackerDevice));
                    BandDeviceActivity.this.finish();
                }else {
                    Toast.makeText(BandDeviceActivity.this,response.getErrMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown runs whether or not a device was connected. The switch is set to 0 and both
        // listeners are removed, so the TrackerManager instance stops calling into this activity.
        if (scanner != null) {
            scanner.stopScan();
        }
        trackerManager.setHearRateSwitch(0);// 关闭心率
        trackerManager.setHeartRateValueListener(null);
        trackerManager.unregistStateChangeCallback(stateChangeCallback);
    }

    /**
     * 搜索设置适配器
     */
    private class ResultAdapter extends BaseAdapter {

        private Context context;
        private List<BluetoothBean> scanResultList;

        ResultAdapter(Context context) {
            this.context = context;
            scanResultList = new ArrayList<>();
        }

        /**
         * Called for every scan report; the first one hides the empty-state image.
         */
        void addResult(BluetoothBean bluetoothBean) {
            if (noDataIV.getVisibility() == View.VISIBLE){
                noDataIV.setVisibility(View.GONE);
            }
            //这段代码的作用是，持续更新设备的信号值
            BluetoothBean beanTemp = null;
            // Linear search for a listed device with the same MAC address. A device first seen at
            // RSSI -72 and then at -58 stays one row, and its icon moves from signal_2 to
            // signal_4.
            for (BluetoothBean bluetooth : scanResultList) {
                if (bluetooth.getBleDevice().getAddress().equals(bluetoothBean.getBleDevice().getAddress())) {
                    beanTemp = bluetooth;
                    break;
                }
            }

            // replaceAll swaps the old entry for the new report at the same position, so rows keep
            // their order while their signal updates.
            if (beanTemp != null) {
                //列表里有此设备，替换
                Collections.replaceAll(scanResultList, beanTemp, bluetoothBean);
            } else {
                //列表没有此设备，追加
                scanResultList.add(bluetoothBean);
            }
            notifyDataSetChanged();
        }

        void clear() {
            scanResultList.clear();
        }

        @Override
        public int getCount() {
            return scanResultList.size();
        }

        /**
         * Returns null instead of throwing for a position past the end.
         */
        @Override
        public BluetoothBean getItem(int position) {
            if (position >= scanResultList.size()) {
                return null;
            }
            return scanResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows carry their ViewHolder as the tag, so the four child lookups run only
            // when a row is first inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.adapter_scan_band, null);

                //初始化List Item 的组件
                //组件与List Item 同生死，且只在List Item 创建时初始化
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.rootV = convertView.findViewById(R.id.scan_band_root);
                viewHolder.signalIV = convertView.findViewById(R.id.img_blue);
                viewHolder.txt_name = convertView.findViewById(R.id.txt_name);
                viewHolder.statusTV = convertView.findViewById(R.id.txt_status);
            }

            //加载数据，该方法需要在List scroll时调用，以实现组件复用
            final BluetoothBean device = scanResultList.get(position);
            String name = device.getBleDevice().getName();
            // The RSSI picks one of five icons, strongest first; each upper bound repeats what an
            // earlier branch already excluded. For example, -45 gives signal_5, -50 gives
            // signal_4, -65 gives signal_3, and -80 or lower gives signal_1.
            int rssi = device.getRssi();
            viewHolder.txt_name.setText(name);

            // 通过rssi 显示信号图标
            if (rssi > -50) {
                viewHolder.signalIV.setImageResource(R.mipmap.signal_5);
            } else if (rssi > -60 && rssi <= -50) {
                viewHolder.signalIV.setImageResource(R.mipmap.signal_4);
            } else if (rssi > -70 && rssi <= -60) {
                viewHolder.signalIV.setImageResource(R.mipmap.signal_3);
            } else if (rssi > -80 && rssi <= -70) {
                viewHolder.signalIV.setImageResource(R.mipmap.signal_2);
            } else {
                viewHolder.signalIV.setImageResource(R.mipmap.signal_1);
            }
            // The listener is set again on every bind so it captures this position's device. A
            // recycled row's old listener would otherwise connect to the device it showed before.
            viewHolder.rootV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //加载效果
                    TipsDialog.showDialog(BandDeviceActivity.this,"请稍后，正在连接设备...");

                    //创建可连接对象实例，封装设备类型、macAddress和名称
                    trackerDevice = new BaseDevice();
                    // trackerDevice is overwritten on every tap, so the last tapped device is the
                    // one bandDeviceToUser reports.
                    trackerDevice.setDeviceType(DeviceType.Tracker);
                    trackerDevice.setMacAddress(device.getBleDevice().getAddress());
                    trackerDevice.setName(device.getBleDevice().getName());
                    // The protocol type is set on the manager before each connectDevice call.
                    trackerManager.setProtocolType(1);
                    trackerManager.connectDevice(trackerDevice);
                }
            });

            return convertView;
        }

        class ViewHolder {
            LinearLayout rootV;
            ImageView signalIV;
            TextView txt_name, statusTV;
        }
    }

}
