/*
 * Runs a walking session against a Bluetooth LE device passed in as the "device" intent extra.
 * After connecting, the activity finds a service with write and notify characteristics and starts
 * a command handshake. Handler-posted runners retry each handshake command, and the device's
 * acknowledgment packets move the handshake to the next stage. Every notification packet goes to
 * the handler as message 1, where the packet's length decides whether it is a live step/heart-rate
 * packet, a history record or an acknowledgment. Message 2 ticks a one-second session clock.
 * commitData posts the session summary and, on success, tears down Bluetooth and opens the result
 * screen.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.EqpDeviceInfo;
import com.norlevex.wistomapp.entity.EqpResultEntity;
import com.norlevex.wistomapp.entity.HistorySportsWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.CRC16Check;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.DPMCircleView;
import com.norlevex.wistomapp.widget.RangeHRView;
import com.norlevex.wistomapp.widget.SearcherDialog;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;

public class StrollActivity extends BaseFragmentActivity {


    private TextView tipsTV;//提示

    /**
     * Set true only after the server accepts the summary. It makes later commitData calls return
     * at once and lets the back key exit without the confirm dialog.
     */
    private boolean isSave = false;//是否保存过数据
//    区域显示
    private DPMCircleView dpmCircleView;//心率圆环
    private RangeHRView rangeHRView;//步频曲线

    //    文字显示
    private TextView timeTV;//时间
    private TextView heartTV;//心率显示
    private TextView calorieTV;//卡路里消耗显示
    private TextView distanceTV;//运动距离显示
    private TextView runTimesTV;//走路圈数
    private TextView runNumberTV;//走路次数

    /**
     * Device address with the colons removed; it is stored on each uploaded history record.
     */
    private String eqpMac;//设备的mac地址

    private EqpDeviceInfo searchResult;
    private BluetoothClient bluetoothClient;
    private BleConnectOptions bleConnectOptions;

    /**
     * Filled by showData. They stay null when no matching service or characteristic is found, and
     * doBlueWrite then ends the activity.
     */
    private UUID serviceUUid, writeUUid, notifyUUid;

    private BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String s, int i) {
            // The device's step counter in stepNum is overwritten by the next live packet, so it
            // is folded into totalSteps first to keep the session total. Clearing the handler
            // drops the clock, the retries and the heartbeat; they are restarted when the
            // acknowledgments arrive again after reconnecting.
            if (i == 32) {// 连接断开，累计步数后重连
                totalSteps+=stepNum;
                stepNum=0;
                handler.removeCallbacksAndMessages(null);
                blueToothConnect();
            }
        }
    };

    /**
     * Session step total at the last whole-minute tick; the difference from it gives the steps for
     * each minute in speedDatas.
     */
    private int lastSteps=0;
    /**
     * Elapsed session seconds, advanced only by message 2.
     */
    private long time = 0;
    /**
     * Message 0 starts the clock one second later, message 1 parses a notification packet, and
     * message 2 advances the clock each second.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                sendEmptyMessageDelayed(2, 1000);
            } else if (msg.what == 1) {
                byte[] value = (byte[]) msg.obj;
                // Live packet: byte 9 is the heart rate, and bytes 5 and 6 are a big-endian step
                // count for the current connection. For example, bytes 0x01 and 0x2C give 300
                // steps.
                if(value.length==14){
                    // Formatting as two hex digits and reparsing reads the byte as unsigned 0 to
                    // 255 instead of Java's signed -128 to 127.
                    BigInteger minHRValue = new BigInteger(String.format("%02X", value[9]), 16);

                    dpmCircleView.setCurrentValue(minHRValue.intValue());
                    BigInteger step = new BigInteger(String.format("%02X", value[5]) + String.format("%02X", value[6]), 16);
                    stepNum =step.intValue();
                    heartTV.setText(String.valueOf(minHRValue));
                    // Calories are weight × session steps × 0.0005 × 0.856, shown to two decimals.
                    // For example, weight 60 and 1000 steps give 60 × 1000 × 0.0005 × 0.856 =
                    // 25.68.
                    calorieTV.setText(DisplayUtil.getDiceNumberString(GlobalVariable.userInfoEntity.getWeight()*(stepNum+totalSteps)*0.0005*0.856,2));

                    // 0.0005 per step of the whole session, so 1000 steps gives 0.500.
                    distanceTV.setText(DisplayUtil.getDiceNumberString((stepNum+totalSteps) * 0.0005, 3));
                    // Shows completed groups of 30 steps and the position within the current
                    // group. For example, 65 steps show "2/30" and "5/30".
                    runTimesTV.setText((stepNum+totalSteps) / 30 + "/30");
                    // The old text is read before it is overwritten. An unchanged value means the
                    // step total did not move between packets, or moved by a multiple of 30.
                    String temp = runNumberTV.getText().toString().trim();
                    runNumberTV.setText((stepNum+totalSteps) % 30 + "/30");
                    if (temp.equals(runNumberTV.getText().toString().trim())) {
                        keepStepCount++;
                    } else {
                        keepStepCount = 0;
                    }
                    // keepStepCount counts consecutive live packets without a change. From 10 on
                    // the tip is shown, and at 16 the count resets and the session is submitted
                    // automatically.
                    if(keepStepCount>=10){
                        tipsTV.setVisibility(View.VISIBLE);
                        if(keepStepCount>15){
                            keepStepCount=0;
                            commitData();
                        }
                    }else {
                        tipsTV.setVisibility(View.INVISIBLE);
                    }

                    // Average cadence is session steps × 60 / elapsed seconds, with time 0
                    // replaced by 1 to avoid dividing by zero. For example, 300 steps after 150 s
                    // gives 120.
                    rangeHRView.addRangeValue((int) ((stepNum+totalSteps) * 60 / (time == 0 ? 1 : time)));
                }
                // A 17-byte packet whose byte 3 matches the history query code sent by
                // doCheckHistory is a history record. A run of 18 F digits marks the end of the
                // records, and isCommited limits the upload to once per activity.
                if(value.length == 17&&String.format("%02X",value[3]).equals("46")){
                    StringBuilder res = new StringBuilder(value.length * 2);
                    for (byte b : value) {
                        res.append(String.format("%02X", b));
                    }
                    if(res.toString().contains("FFFFFFFFFFFFFFFFFF")&&!isCommited){
                        isCommited=true;
                        commitHistorySports();
                        Log.i("zhmj_norlevex_数据包","输出完了");
                    }else {
                        // Hex characters 8–12 (bytes 4–5) are the record number and serve as the
                        // map key, so a repeated record replaces the earlier one. The local time
                        // here shadows the session clock field.
                        String no = res.substring(8, 12);
                        // Bytes 6–10 and byte 12 (byte 11 is skipped) form the timestamp. Their
                        // hex digits are parsed as decimal digits, so a byte 0x45 in the seconds
                        // slot means 45 seconds.
                        long time = getTimeByFormat(res.substring(12, 22) + res.substring(24, 26));
                        // Bytes 13–14 are a big-endian count that is stored as consumeTime
                        // multiplied by 1000.
                        BigInteger step = new BigInteger(res.substring(26, 30), 16);
                        HistorySportsWrapper.HistorySportsEntity historySportsEntity =new HistorySportsWrapper().new HistorySportsEntity();
                        historySportsEntity.setConsumeTime(step.intValue()*1000);
                        historySportsEntity.setCreateTime(time);
                        historySportsEntity.setMac(eqpMac);
                        historySports.put(no, historySportsEntity);
                        Log.i("zhmj_norlevex_数据包", res.toString());
                        Log.i("zhmj_norlevex_数据包", no + " " + time + " " + step.intValue());
                    }
                }
                // 8-byte acknowledgments drive the handshake. Code 43 stops the login retries,
                // starts the data-request retries, sets the device clock and asks for history.
                // Code 41 closes the dialog, beeps, stops the data retries, starts the 8-second
                // heartbeat and starts the clock.
                if(value.length==8){
                    if(String.format("%02X",value[4]).equals("43")){
                        handler.removeCallbacks(doLoginRun);
                        handler.post(getDataRun);
                        doSettingTime();
                        doCheckHistory();
                    }
                    if(String.format("%02X",value[4]).equals("41")){
                        SearcherDialog.disDialog();
                        doBlueSound();
                        handler.removeCallbacks(getDataRun);
                        // SPEED equals the clock message code 2, so this cancels any pending tick
                        // before message 0 restarts the clock; otherwise a repeated 41 would make
                        // the clock tick twice per second.
                        handler.removeMessages(SPEED);
                        handler.post(keepHeartRun);
                        handler.sendEmptyMessage(0);
                    }
                }
            } else if (msg.what == 2) {
                // Keeps at most one tick queued, even if ticks were scheduled from two places.
                removeMessages(2);
                // At each whole minute, including second 0, the steps since the previous boundary
                // are appended. For example, 95 steps at 60 s with lastSteps 0 add 95.
                if(time%60==0){
                    int steps =stepNum+totalSteps;
                    speedDatas.add(steps-lastSteps);
                    lastSteps=steps;
                }
                time++;
                timeTV.setText(getTimeStr(time));
                sendEmptyMessageDelayed(2, 1000);
            }
        }
    };

    private boolean isCommited =false;
    private boolean isCommitting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#333950"));
        setContentView(R.layout.activity_stroll);
        // getExtras returns null when the intent has no extras, so this screen requires the
        // "device" extra.
        searchResult = (EqpDeviceInfo) getIntent().getExtras().getSerializable("device");
        eqpMac = searchResult.getAddress().replaceAll(":", "");
        ((TextView) findViewById(R.id.device_name)).setText(searchResult.getName() + " ");
        dpmCircleView = (DPMCircleView) findViewById(R.id.bycircle_dpm);
        rangeHRView = (RangeHRView) findViewById(R.id.bycircle_range);
        tipsTV= (TextView) findViewById(R.id.bycircle_tips);
        findViewById(R.id.bycircle_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitData();
            }
        });
        rangeHRView.startDrawRange();
        timeTV = (TextView) findViewById(R.id.bycircle_time);
        heartTV = (TextView) findViewById(R.id.bycircle_hr);

        distanceTV = (TextView) findViewById(R.id.equipment_distance);
        calorieTV = (TextView) findViewById(R.id.equipment_calorie);
        runTimesTV = (TextView) findViewById(R.id.stroll_run_times);
        runNumberTV = (TextView) findViewById(R.id.stroll_run_number);
        bleConnectOptions = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(30000)   // 连接超时30s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(20000)  // 发现服务超时20s
                .build();
        bluetoothClient = new BluetoothClient(this);
        // The listener is registered before the first connect so that a drop of this connection
        // also triggers a reconnect.
        bluetoothClient.registerConnectStatusListener(searchResult.getAddress(), bleConnectStatusListener);
        blueToothConnect();


    }


    /**
     * Code 0 means success and leads on to characteristic discovery; no other code is handled
     * here.
     */
    private void blueToothConnect() {
        SearcherDialog.showDialog(this);
        bluetoothClient.connect(searchResult.getAddress(),
                bleConnectOptions, new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        if (code == 0) {
                            showData(data);
                        }
                    }
                });

    }

    /**
     * Created on first use and reused. The pattern runs from seconds to a two-digit year, matching
     * the device's field order.
     */
    private SimpleDateFormat simpleDateFormat;

    /**
     * Returns epoch milliseconds in the default time zone, or 0 when parsing fails.
     */
    private long getTimeByFormat(String day) {
        if (simpleDateFormat == null)
            simpleDateFormat = new SimpleDateFormat("ssmmHHddMMyy");
        try {
            return simpleDateFormat.parse(day).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes the first service whose UUID starts with "6e40". Within it, a characteristic with the
     * write (8) or write-without-response (4) property bit becomes writeUUid, and one with the
     * notify (16) bit becomes notifyUUid; later matches overwrite earlier ones. doBlueWrite runs
     * whether or not anything matched.
     */
    private void showData(BleGattProfile data) {
        for (BleGattService service : data.getServices()) {
            if (!service.getUUID().toString().toLowerCase().startsWith("6e40"))
                continue;

            serviceUUid = service.getUUID();
            List<BleGattCharacter> characters = service.getCharacters();
            for (BleGattCharacter character : characters) {
                int property = character.getProperty();
                if ((property & 8) > 0 || (property & 4) > 0) {// 写
                    writeUUid = character.getUuid();
                }
                if ((property & 16) > 0) {//通知
                    notifyUUid = character.getUuid();
                }
            }
            break;
        }
         doBlueWrite();
    }

    private void doBlueWrite() {
        // A missing service or write characteristic ends the activity with a toast.
        if (serviceUUid == null || writeUUid == null || serviceUUid.equals("") || writeUUid.equals("")) {
            finish();
            Toast.makeText(this, "连接异常，请重新连接", Toast.LENGTH_SHORT).show();
        } else {
            // Notifications are subscribed before login so that its acknowledgment is caught. Both
            // retry budgets reset to 3, so each reconnect gets fresh attempts.
            scanAndRead();
            doLoginRun.runTime = 3;
            getDataRun.runTime = 3;
            handler.post(doLoginRun);
        }
    }

    /**
     * Fixed login command with its reply ignored here. doLoginRun repeats it until acknowledgment
     * 43 arrives.
     */
    private void doBlueLogin() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte("AA5500434140"), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void doBlueLogout() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte("AA5500448301"), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void doBlueSound() {

        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte("AA55004E8481"), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    /**
     * Data request repeated by getDataRun until acknowledgment 41 arrives.
     */
    private void timeToGetData() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte("AA55004180C1"), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    /**
     * Sent by keepHeartRun every 8 s from acknowledgment 41 until the handler is cleared.
     */
    private void keepHeartbeat() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte("AA5500428181"), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }


    /**
     * History query, command 46 with a zero payload, framed by CRC16Check. The device answers with
     * 17-byte records that handleMessage collects.
     */
    private void doCheckHistory() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendData("46", "000000")), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    /**
     * Sent only after the server confirms the history upload.
     */
    private void doClearHistory() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendCode("61", "")), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void doCheckTime() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendCode("48", "")), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }


    private void doSettingTime() {

        // The clock string lists seconds through a two-digit year. It is sent as command 47 after
        // the weekday is inserted.
        String now = new SimpleDateFormat("ssmmHHddMMyy").format(new Date());
        Calendar instance = Calendar.getInstance();
        int weakIndex = instance.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7 in every locale. This shifts it
        // to Monday=1 to Sunday=7, so Sunday 1 becomes 0 and then 7, and Wednesday 4 becomes 3.
        weakIndex--;
        if (weakIndex == 0)
            weakIndex = 7;
        String weak = String.format("%02X",weakIndex);
        // The two hex weekday digits go just before the year. For example, on a Wednesday "…MMyy"
        // becomes "…MM03yy", which is 14 characters.
        now = now.substring(0, now.length() - 2) + weak + now.substring(now.length() - 2);
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendData("47", now)), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }



    /**
     * Always formats as zero-padded HH:MM:SS with hours uncapped. For example, 3725 s gives
     * "01:02:05" and 360000 s gives "100:00:00".
     */
    private String getTimeStr(long second) {
        String res = "";
        if (second >= 60 * 60) {
            long hour = second / 3600;
            res += hour < 10 ? "" + "0" : "";
            res += hour + ":";
        } else {
            res += "" + "00:";
        }
        if (second >= 60) {
            long min = second / 60 % 60;
            res += min < 10 ? "0" : "";
            res += min + ":";
        } else {
            res += "00:";
        }
        long sec = second % 60;
        res += sec < 10 ? "0" : "";
        res += sec;
        return res;
    }

    /**
     * Every non-empty packet is handed to the handler as message 1, so parsing and view updates
     * run on the handler's thread; empty packets are dropped.
     */
    private void scanAndRead() {
        bluetoothClient.notify(searchResult.getAddress(), serviceUUid, notifyUUid,
                new BleNotifyResponse() {
                    @Override
                    public void onResponse(int code) {
                    }

                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        if (value == null || value.length <= 0) {
                        } else {
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = value;
                            handler.sendMessage(message);
                            StringBuilder builder=new StringBuilder(value.length);
                            for (byte aValue : value) {
                                builder.append(String.format("%02X ", aValue));
                            }
                            Log.i("zhmj_数据包",builder.toString());

                        }
                    }
                });
    }


    /**
     * The login and data runners try at most 3 times, 2 s apart. The heartbeat runner repeats
     * every 8 s until its callbacks are removed.
     */
    private WriteRun doLoginRun = new WriteRun(DOLOGIN, false);
    private WriteRun getDataRun = new WriteRun(GETDATA, false);
    private WriteRun keepHeartRun = new WriteRun(KEEP, true);

    private static final int DOLOGIN = 1;
    private static final int GETDATA = 2;
    private static final int KEEP = 3;
    private static final int SPEED = 2;

    /**
     * Holds one history record per record number, plus the step counts for each session minute.
     */
    private Map<String,HistorySportsWrapper.HistorySportsEntity> historySports=new HashMap<>();
    private List<Integer> speedDatas=new ArrayList<>();

    /**
     * totalSteps holds steps from earlier connections in this session; keepStepCount counts
     * consecutive live packets with no step change.
     */
    private int totalSteps=0;
    private int keepStepCount=0;

    /**
     * runTime counts the remaining attempts. At 0, run sends nothing and stops rescheduling, and
     * removeCallbacks cancels a pending attempt earlier.
     */
    private class WriteRun implements Runnable {
        private int runType = 3;
        private boolean alwaysKeep = false;
        private int runTime = 3;

        public WriteRun(int runType, boolean alwaysKeep) {
            this.runType = runType;
            this.alwaysKeep = alwaysKeep;
        }

        @Override
        public void run() {
            if (alwaysKeep) {
                keepHeartbeat();
                handler.postDelayed(this, 8000);
            } else {
                if (runTime > 0) {
                    switch (runType) {
                        case DOLOGIN:
                            doBlueLogin();
                            break;
                        case GETDATA:
                            timeToGetData();
                            break;
                    }
                    handler.postDelayed(this, 2000);
                    runTime--;
                }
            }
        }
    }

    private int stepNum=0;


    /**
     * Uploads the collected records as a JSON array built by Gson, in HashMap iteration order
     * rather than by record number. Device history is cleared only when the response text contains
     * both "true" and "success".
     */
    private void commitHistorySports() {
        HistorySportsWrapper historySportsWrapper = new HistorySportsWrapper();
        historySportsWrapper.setHistorySportList(new ArrayList<HistorySportsWrapper.HistorySportsEntity>());
        for (Map.Entry<String, HistorySportsWrapper.HistorySportsEntity> entry : historySports.entrySet()) {
            historySportsWrapper.getHistorySportList().add(entry.getValue());
        }
        String jsonString = new Gson().toJson(historySportsWrapper.getHistorySportList());
        HttpRequestManager.saveHistorySports(jsonString, new OkHttpClientManager.RequestResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("zhmj_智能器材", e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                if (response.contains("true") && response.contains("success")) {
                    doClearHistory();
                }
                Log.e("zhmj_智能器材", response);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the session is unsaved, back asks for confirmation, and confirming discards the
        // session. After a save, the key behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isSave) {
            new AlertButtonDialog(this).builder().setTitle("提示")
                    .setMsg("退出后数据将被清空,确定退出本次运动？")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    //结束后保存数据
    private synchronized void commitData() {
        // isCommitting blocks a second submission while the request is in flight. A failed request
        // clears it so the session can be submitted again.
        if (isCommitting || isSave)
            return;
        isCommitting = true;
        final Map<String, String> params = new HashMap<>();
        params.put("deviceType", String.valueOf(searchResult.getId()));
        params.put("stype", "3");
        // Distance is read back from the displayed text and multiplied by 1000. For example,
        // "0.500" is sent as 500.0.
        params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000d));
        params.put("consumeTime", String.valueOf(time * 1000L));
        params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(calorieTV.getText().toString().trim()), 2));
        params.put("dpm", heartTV.getText().toString().trim());
        int totalStep=stepNum+totalSteps;
        params.put("stepNum", String.valueOf(totalStep));
        // loop, times and stepNum all carry the same session total, and groups is that total
        // divided by 30.
        params.put("loop", String.valueOf(totalStep));
        params.put("times", String.valueOf(totalStep));
        params.put("groups", String.valueOf(totalStep / 30));
        // Logout and beep are sent before the server replies, whatever the outcome.
        doBlueLogout();
        doBlueSound();

        // Adds the unfinished last minute scaled to a per-minute rate, but only when the list
        // holds exactly one entry per started minute. For example, at 150 s there are 3 entries
        // (from 0, 60 and 120 s), and 40 new steps give 40 × 60 / 30 = 80.
        if(time%60!=0&&(int)time/60+1==speedDatas.size()){
            int steps =stepNum+totalSteps;
            speedDatas.add((int) ((steps-lastSteps)*60/(time%60)));
        }
        HttpRequestManager.finishDevice(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity backInfo) {
                if (backInfo.getErrCode() == 0) {
                    isSave = true;
                    if (bluetoothClient != null) {
                        // The listener is unregistered before disconnecting; otherwise the
                        // disconnect status would call blueToothConnect again.
                        bluetoothClient.unregisterConnectStatusListener(searchResult.getAddress(), bleConnectStatusListener);
                        bluetoothClient.disconnect(searchResult.getAddress());
                        bluetoothClient.clearRequest(searchResult.getAddress(), 0);
                        bluetoothClient.refreshCache(searchResult.getAddress());
                    }
                    handler.removeCallbacksAndMessages(null);
                    EqpResultEntity eqpResultEntity = new EqpResultEntity();
                    eqpResultEntity.setSpeedDatas(speedDatas);
                    eqpResultEntity.setConsumeCalorie(params.get("consumeCalorie"));
                    eqpResultEntity.setConsumeTime(params.get("consumeTime"));
                    eqpResultEntity.setDeviceType(params.get("deviceType"));
                    eqpResultEntity.setDistance(params.get("distance"));
                    eqpResultEntity.setDpm(params.get("dpm"));
                    eqpResultEntity.setGroups(params.get("groups"));
                    eqpResultEntity.setLoop(params.get("loop"));
                    eqpResultEntity.setStepNum(params.get("stepNum"));
                    eqpResultEntity.setStype(params.get("stype"));
                    eqpResultEntity.setTimes(params.get("times"));
                    startActivity(new Intent(StrollActivity.this, EqpResultActivity.class).putExtra("eqpResultEntity",eqpResultEntity));
                    finish();
                } else {
                    isCommitting = false;
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                isCommitting = false;
                Toast.makeText(StrollActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }
        });

        // Sends a second upload alongside the first, with the same figures plus device and user
        // details; its result is ignored.
        HttpRequestManager.equipmentSaveData(params, searchResult.getAddress(), String.valueOf(GlobalVariable.userInfoEntity.getUserId()),
                searchResult.getName(), String.valueOf(time*1000l), DisplayUtil.getDiceNumberString(Double.valueOf(calorieTV.getText().toString().trim()), 2),
                heartTV.getText().toString().trim(), new OkHttpClientManager.RequestResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                    }
                });
    }


    private static  String hexString = "0123456789ABCDEF";
    /**
     * Turns each pair of uppercase hex characters into one byte; for example, "AA55" gives 0xAA
     * and 0x55. The input must have an even length.
     */
    public static byte[] decodeByte(String str) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(str.length() / 2);
        for(int i = 0; i < str.length(); i += 2) {
            outputStream.write((hexString.indexOf(str.charAt(i)) << 4 | hexString.indexOf(str.charAt(i + 1))));
        }
        return outputStream.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothClient != null) {
            // Unregistering first stops the disconnect below from starting a reconnect.
            bluetoothClient.unregisterConnectStatusListener(searchResult.getAddress(), bleConnectStatusListener);
            bluetoothClient.disconnect(searchResult.getAddress());
            bluetoothClient.clearRequest(searchResult.getAddress(), 0);
            bluetoothClient.refreshCache(searchResult.getAddress());
        }
        handler.removeCallbacksAndMessages(null);
    }
}
