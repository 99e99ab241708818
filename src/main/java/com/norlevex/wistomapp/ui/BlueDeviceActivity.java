/*
 * Searches for nearby Bluetooth devices, keeps only those whose advertised name matches an
 * equipment code in a type catalogue, and lists them with their signal strength so the user can
 * open a video page or a training screen. The catalogue is fetched over HTTP in onCreate and
 * stored in equipmentTypeWrapper; if the request fails or reports a non-zero code, the bundled
 * JSON in localStr is parsed instead. Scanning starts in onResume and restarts from
 * onSearchStopped, so it keeps looping until onStop, onDestroy or a tap on a listed device stops
 * it. Devices reported before the catalogue is set are dropped.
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
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;
import com.norlevex.wistomapp.entity.EquipmentTypeWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * 用于蓝牙设备的搜索
 */
public class BlueDeviceActivity extends BaseFragmentActivity implements SearchResponse {


    private ListView contentRV;
    /**
     * Holds the matched devices, newest address first, with one entry per Bluetooth address.
     */
    private ResultAdapter mResultAdapter;

    private BluetoothClient bluetoothClient;

    /**
     * Catalogue matched against device names; it stays null until the HTTP callback runs, and
     * onDeviceFounded ignores every result while it is null.
     */
    private EquipmentTypeWrapper equipmentTypeWrapper;

    /**
     * Bundled catalogue in the same JSON shape the server reply is parsed into (msg, code and an
     * obj list of entries with code, runType, name, id and video); Gson parses it when the request
     * fails or returns a non-zero code.
     */
    private String localStr = "{\"msg\":\"\",\"code\":0,\"obj\":[{\"code\":\"WD01\",\"runType\":1,\"name\":\"腰部扭转练习器\",\"id\":1,\"video\":\"http://media.example/upload/video/20180524/WD01.mp4\"},{\"code\":\"WD02\",\"runType\":1,\"name\":\"颈部摆动练习器\",\"id\":2,\"video\":\"http://media.example/upload/video/20180524/WD02.mp4\"},{\"code\":\"WD03\",\"runType\":1,\"name\":\"智能踝力器\",\"id\":3,\"video\":\"http://media.example/upload/video/20180524/WD03.mp4\"},{\"code\":\"WD04\",\"runType\":1,\"name\":\"智能钟摆器\",\"id\":4,\"video\":\"http://media.example/upload/video/20180524/WD04.mp4\"},{\"code\":\"WD05\",\"runType\":1,\"name\":\"智能扭腰器\",\"id\":5,\"video\":\"http://media.example/upload/video/20180524/WD05.mp4\"},{\"code\":\"WD06\",\"runType\":1,\"name\":\"智能踝力练习器\",\"id\":6,\"video\":\"http://media.example/upload/video/20180524/WD06.mp4\"},{\"code\":\"WD07\",\"runType\":1,\"name\":\"智能坐推练习器\",\"id\":7,\"video\":\"http://media.example/upload/video/20180524/WD07.mp4\"},{\"code\":\"WD08\",\"runType\":0,\"name\":\"智能健身车\",\"id\":8,\"video\":\"http://cdn.example/upload/media/201802/20180201160109.mp4\"},{\"code\":\"WD09\",\"runType\":1,\"name\":\"智能漫步机\",\"id\":9,\"video\":\"http://cdn.example/upload/media/201711/20171127102723.mp4\"},{\"code\":\"WD10\",\"runType\":1,\"name\":\"智能坐拉训练器\",\"id\":10,\"video\":\"\"},{\"code\":\"WD11\",\"runType\":1,\"name\":\"智能椭圆机\",\"id\":11,\"video\":\"\"},{\"code\":\"WD12\",\"runType\":0,\"name\":\"智能斜躺式健身车\",\"id\":12,\"video\":\"\"},{\"code\":\"WD13\",\"runType\":0,\"name\":\"智能手部转动器\",\"id\":13,\"video\":\"\"},{\"code\":\"WD14\",\"runType\":1,\"name\":\"智能深蹲训练器\",\"id\":14,\"video\":\"\"},{\"code\":\"WD15\",\"runType\":0,\"name\":\"智能转体器\",\"id\":15,\"video\":\"\"},{\"code\":\"WD16\",\"runType\":0,\"name\":\"智能推手器\",\"id\":16,\"video\":\"\"},{\"code\":\"WD17\",\"runType\":1,\"name\":\"智能上肢阶梯器\",\"id\":17,\"video\":\"\"}]}";
    /**
     * Built once in onCreate and reused each time the scan is started or restarted.
     */
    private SearchRequest searchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#323545"));
        setContentView(R.layout.activity_blue_device);

        // The back button and the system back key both close with the same bottom exit animation;
        // overridePendingTransition comes right after finish so it applies to this closing.
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.anim_exit_from_bottom);
            }
        });

        contentRV = findViewById(R.id.content_content);
        mResultAdapter = new ResultAdapter(this);
        contentRV.setAdapter(mResultAdapter);

        bluetoothClient = new BluetoothClient(BlueDeviceActivity.this);

        // Three phases run in order: a 3000 ms BLE scan repeated 3 times, a 5000 ms classic scan,
        // then a 2000 ms BLE scan; when the whole sequence ends, onSearchStopped starts it again.
        searchRequest = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();
        // The fetch is asynchronous, so the scan started in onResume may report devices before the
        // catalogue is set; those results are ignored.
        getEquipmentTypeList();

    }

    /**
     * Fills equipmentTypeWrapper from the server reply, or from localStr when the request errors
     * or the reply carries a non-zero code.
     */
    private void getEquipmentTypeList() {
        HttpRequestManager.getEquipmentTypeList(new OkHttpClientManager.RequestResultCallback<EquipmentTypeWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                equipmentTypeWrapper = new Gson().fromJson(localStr, EquipmentTypeWrapper.class);
            }

            @Override
            public void onResponse(EquipmentTypeWrapper response) {
                if (response.getErrCode() == 0){
                    equipmentTypeWrapper = response;
                }else {
                    equipmentTypeWrapper = new Gson().fromJson(localStr, EquipmentTypeWrapper.class);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starting the search here rather than in onCreate restarts scanning each time the screen
        // comes back to the foreground, for example after a training screen opened from the list
        // is closed.
        if (bluetoothClient != null) {
            bluetoothClient.search(searchRequest, BlueDeviceActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bluetoothClient != null) {
            bluetoothClient.stopSearch();
        }
    }

    @Override
    public void onSearchStarted() {
    }

    @Override
    public void onDeviceFounded(SearchResult device) {
        String deviceCode = device.getName();
        if (equipmentTypeWrapper == null){
            return;
        }
        List<EquipmentTypeWrapper.EquipmentTypeEntity> entities = equipmentTypeWrapper.getObj();
        for (EquipmentTypeWrapper.EquipmentTypeEntity entity : entities) {
            if (entity.getCode().equals(deviceCode)) {
                EqpDeviceInfo info = new EqpDeviceInfo();
                info.setName(entity.getName());
                info.setAddress(device.getAddress());
                info.setCode(entity.getCode());
                info.setRunType(entity.getRunType());
                info.setId(entity.getId());
                info.setRssi(device.rssi);
                info.setVideo(entity.getVideo());
                info.setImg(entity.getImg());
                mResultAdapter.addResult(info);
                // Only the first catalogue entry with this code is used.
                break;
            }
        }




    }

    @Override
    public void onSearchStopped() {
        // The same request object is reused, so every round runs the same three phases; scanning
        // loops until stopSearch is called.
        if (bluetoothClient != null) {
            // 搜索结束后重新搜索
            bluetoothClient.search(searchRequest, BlueDeviceActivity.this);
        }
    }

    @Override
    public void onSearchCanceled() {

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.anim_exit_from_bottom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothClient != null) {
            bluetoothClient.stopSearch();
        }
    }

    /**
     * ListView adapter over the matched devices, keyed by Bluetooth address.
     */
    private class ResultAdapter extends BaseAdapter {
        private List<EqpDeviceInfo> scanResultList;
        private Context context;

        ResultAdapter(Context context) {
            this.context = context;
            scanResultList = new ArrayList<>();
        }

        /**
         * A result whose address is already listed replaces that entry where it stands, so
         * repeated sightings refresh name and RSSI without adding duplicates; a new address is
         * inserted at index 0. For example, with the list [B, A], a new sighting of A gives [B,
         * A'], while a new device C gives [C, B, A].
         */
        void addResult(EqpDeviceInfo result) {
            EqpDeviceInfo device = null;
            for (EqpDeviceInfo info : scanResultList) {
                if (info.getAddress().equals(result.getAddress())) {
                    device = info;
                    break;
                }
            }

            if (device != null) {
                Collections.replaceAll(scanResultList, device, result);
            } else {
                scanResultList.add(0, result);
            }
            // Runs on every sighting, so the list redraws as RSSI values change.
            notifyDataSetChanged();
        }

        void clear() {
            scanResultList.clear();
        }

        @Override
        public int getCount() {
            return scanResultList.size();
        }

        @Override
        public EqpDeviceInfo getItem(int position) {
            // A position at or beyond the size returns null instead of throwing.
            if(position>=scanResultList.size()){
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
            final ViewHolder holder;
            // A recycled row reuses its holder; only a newly inflated row looks up its views and
            // stores the holder as its tag.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.adapter_scan_result, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.reportTV = convertView.findViewById(R.id.blue_report);
                holder.signalIV = convertView.findViewById(R.id.img_blue);
                holder.txt_name = convertView.findViewById(R.id.txt_name);
                holder.txt_mac = convertView.findViewById(R.id.txt_mac);
                holder.connectTV = convertView.findViewById(R.id.txt_rssi);
                holder.videoPlayTV = convertView.findViewById(R.id.video_play);
                holder.logoIV = convertView.findViewById(R.id.equipment_logo);
                holder.rssiTV = convertView.findViewById(R.id.blue_rssi);
                holder.deviceLogoIV = convertView.findViewById(R.id.device_logo);
            }
            final EqpDeviceInfo device = scanResultList.get(position);
            String name = device.getName();
            int rssi = device.getRssi();
            holder.rssiTV.setText(String.valueOf(rssi));
            holder.txt_name.setText(name);

            holder.reportTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Loads the logo from img when it is non-empty; otherwise any pending Glide load on
            // the recycled view is cleared first, so an older request cannot overwrite the default
            // image.
            if (device.getImg() != null && !"".equals(device.getImg())) {
                Glide.with(BlueDeviceActivity.this).load(device.getImg()).into(holder.logoIV);
            } else {
                Glide.with(BlueDeviceActivity.this).clear(holder.logoIV);
                holder.logoIV.setImageResource(R.mipmap.default_image);
            }
            // device is final, so each row's listeners capture that row's own entry; the video
            // screen gets it under the EqpDeviceInfo extra.
            holder.videoPlayTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BlueDeviceActivity.this, VideoPlayActivity.class).putExtra("EqpDeviceInfo", device));
                }
            });

            // runType 0 opens StrollActivity and any other value opens BicycleActivity; both pass
            // the entry under the device extra. In the bundled catalogue, WD08 has runType 0 and
            // WD09 has runType 1.
            if (device.getRunType() == 0) {
                holder.deviceLogoIV.setImageResource(R.mipmap.icon_stroll);
                holder.connectTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bluetoothClient != null) {
                            // Scanning stops before the training screen opens; onResume starts it
                            // again when this screen returns.
                            bluetoothClient.stopSearch();
                        }
                        startActivity(new Intent(BlueDeviceActivity.this, StrollActivity.class).putExtra("device",device));
                    }
                });
            } else {
                holder.deviceLogoIV.setImageResource(R.mipmap.icon_bycircle);
                holder.connectTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bluetoothClient != null) {
                            bluetoothClient.stopSearch();
                        }
                        startActivity(new Intent(BlueDeviceActivity.this, BicycleActivity.class).putExtra("device",device));
                    }
                });
            }
            // Maps RSSI in dBm to five signal icons in 10 dB steps: -45 gives signal_5, -55
            // signal_4, -65 signal_3, -75 signal_2, and -80 or lower signal_1. The upper bounds in
            // each else-if are already implied by the checks that failed before it.
            if (rssi > -50) {
                holder.signalIV.setImageResource(R.mipmap.signal_5);
            } else if (rssi > -60 && rssi <= -50) {
                holder.signalIV.setImageResource(R.mipmap.signal_4);
            } else if (rssi > -70 && rssi <= -60) {
                holder.signalIV.setImageResource(R.mipmap.signal_3);
            } else if (rssi > -80 && rssi <= -70) {
                holder.signalIV.setImageResource(R.mipmap.signal_2);
            } else {
                holder.signalIV.setImageResource(R.mipmap.signal_1);
            }
            return convertView;
        }

        class ViewHolder {
            TextView connectTV;
            TextView reportTV;
            TextView txt_name;
            TextView txt_mac;
            ImageView signalIV;
            ImageView videoPlayTV;
            ImageView deviceLogoIV;
            ImageView logoIV;
            TextView rssiTV;
        }
    }
}
