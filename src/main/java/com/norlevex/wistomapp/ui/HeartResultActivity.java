/*
 * Reads the scanned equipment from the intent, shows its name, and connects to its address over
 * BLE with retries. Once connected, start picks the write and notify characteristics, subscribes
 * to notifications and sends the first command. Every notification goes to onPacket, which answers
 * the 8-byte reply and collects heart-rate bytes from the 14-byte ones. At the fifth reading,
 * onPacket shows the average and grade, sends one more command and saves the value to the server.
 * The connection is closed in onDestroy.
 */
package com.norlevex.wistomapp.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

/**
 * Heart check on the equipment scanned ("eqp_scan_info"): the user holds its heart-rate grips; the app logs in
 * over BLE as StrollActivity does (login 0x43, then data 0x41), reads the heart rate (byte 9 of each 14-byte live
 * packet), and after five readings above zero shows their average with its grade and saves it.
 */
public class HeartResultActivity extends BaseFragmentActivity {
    /**
     * Number of non-zero readings averaged into the result.
     */
    private static final int READINGS = 5;

    private TextView bpmTV;
    private TextView gradeTV;
    private String mac;
    private BluetoothClient bluetoothClient;
    private UUID serviceUUid, writeUUid, notifyUUid;
    /**
     * Filled only by onPacket and never cleared, so each page yields at most one result.
     */
    private List<Integer> readings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_title)).setText("心率检测结果");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra must be an EqpDeviceInfo; its address is the target for every BLE call on this
        // page.
        EqpDeviceInfo device = (EqpDeviceInfo) getIntent().getSerializableExtra("eqp_scan_info");
        mac = device.getAddress();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, DisplayUtil.dip2px(this, 50), 0, 0);
        HeartRateActivity.addText(content, device.getYardName() + " " + device.getName(), 14, "#999999");
        bpmTV = HeartRateActivity.addText(content, "--", 60, "#5581FF");
        HeartRateActivity.addText(content, "次/分", 14, "#999999");
        gradeTV = HeartRateActivity.addText(content, "正在连接器材…", 18, "#333333");
        ((ViewGroup) findViewById(R.id.simple_page_content)).addView(content);

        bluetoothClient = new BluetoothClient(this);
        // Up to 3 connect attempts of 30 s and 3 service discoveries of 20 s. Code 0 is the
        // library's success code.
        bluetoothClient.connect(mac, new BleConnectOptions.Builder().setConnectRetry(3).setConnectTimeout(30000)
                .setServiceDiscoverRetry(3).setServiceDiscoverTimeout(20000).build(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == 0) {
                    start(data);
                } else {
                    gradeTV.setText("连接异常，请重新扫码");
                }
            }
        });
    }

    /** The 6e40 service's write and notify characteristics, as StrollActivity picks them; then notify and log in. */
    private void start(BleGattProfile data) {
        for (BleGattService service : data.getServices()) {
            // Only the first service whose UUID starts with "6e40" is used; the break below skips
            // any later one.
            if (!service.getUUID().toString().toLowerCase().startsWith("6e40"))
                continue;
            serviceUUid = service.getUUID();
            for (BleGattCharacter character : service.getCharacters()) {
                // GATT property bits 8 (write) and 4 (write without response) qualify for writing,
                // 16 (notify) for notifications. If several characteristics match, the last one
                // wins.
                if ((character.getProperty() & 8) > 0 || (character.getProperty() & 4) > 0) {
                    writeUUid = character.getUuid();
                }
                if ((character.getProperty() & 16) > 0) {
                    notifyUUid = character.getUuid();
                }
            }
            break;
        }
        // If no matching service or characteristic was found, nothing is subscribed or written.
        if (writeUUid == null || notifyUUid == null) {
            gradeTV.setText("连接异常，请重新扫码");
            return;
        }
        gradeTV.setText("请双手握住器材的心率传感器");
        // The subscription is made before the first write, so the device's answer can be received.
        bluetoothClient.notify(mac, serviceUUid, notifyUUid, new BleNotifyResponse() {
            @Override
            public void onResponse(int code) {
            }

            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                onPacket(value);
            }
        });
        write("AA5500434140");
    }

    private void onPacket(byte[] value) {
        // The 8-byte packet with 0x43 at index 4 answers the login and triggers the data request.
        if (value.length == 8 && value[4] == 0x43) {
            write("AA55004180C1");
        } else if (value.length == 14 && readings.size() < READINGS && (value[9] & 0xFF) > 0) {
            readings.add(value[9] & 0xFF);
            bpmTV.setText(String.valueOf(value[9] & 0xFF));
            if (readings.size() == READINGS) {
                int sum = 0;
                for (int reading : readings) {
                    sum += reading;
                }
                // Rounded mean: 72, 75, 74, 73 and 77 sum to 371, and 371/5 = 74.2 gives 74.
                int bpm = Math.round(sum / (float) READINGS);
                bpmTV.setText(String.valueOf(bpm));
                gradeTV.setText(HeartRateActivity.grade(bpm));
                // Sent once, when the fifth reading completes the result.
                write("AA5500448301");
                saveBpm(bpm);
            }
        }
    }

    /**
     * The hex text is turned into bytes by StrollActivity.decodeByte, and the write result is not
     * checked.
     */
    private void write(String hex) {
        bluetoothClient.write(mac, serviceUUid, writeUUid, StrollActivity.decodeByte(hex), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void saveBpm(int bpm) {
        HttpRequestManager.saveUserBpm(this, bpm, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(HeartResultActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseEntity baseEntity) {
                Toast.makeText(HeartResultActivity.this, baseEntity.getErrCode() == 0 ? "测量结果已保存" : baseEntity.getErrMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection to this address when the page is destroyed.
        bluetoothClient.disconnect(mac);
    }
}
