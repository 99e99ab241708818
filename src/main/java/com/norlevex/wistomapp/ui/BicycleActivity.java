/*
 * Runs one workout session against a Bluetooth LE device: it connects, finds the device's write
 * and notify characteristics, logs in, then shows the live step count, heart rate, elapsed time,
 * distance and calories that the device reports. The connect callback leads to showData and then
 * doBlueWrite, which opens notifications and starts the login retries. From then on, every
 * notification, retry, heartbeat and one-second tick passes through the single handler, which
 * moves the session from login to startup to heartbeat. At the end, commitData uploads a summary
 * built from the displayed values and opens the result screen; stored history records are uploaded
 * and cleared separately.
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
import com.norlevex.wistomapp.entity.HistorySportsWrapper.HistorySportsEntity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

/**
 * 自行车
 */
public class BicycleActivity extends BaseFragmentActivity {

    private BluetoothClient bluetoothClient;

    private EqpDeviceInfo searchResult;
    private UUID serviceUUid;

    private UUID notifyUUid;

    private UUID writeUUid;

    private TextView heartTV;
    private TextView timeTV;
    private TextView distanceTV;
    private TextView calorieTV;
    private TextView runNumberTV;

    private boolean isSave = false;
    private DPMCircleView dpmCircleView;
    private RangeHRView rangeHRView;
    private String eqpMac;
    private TextView tipsTV;


    /**
     * On a drop, the current connection's count is folded into totalSteps before stepNum is
     * zeroed, so the displayed total carries on after the reconnect. Clearing the handler stops
     * the timer, heartbeat and any pending retries; the login and startup replies start them
     * again.
     */
    private BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            switch (status) {
                case STATUS_CONNECTED:
                    break;
                case STATUS_DISCONNECTED:
                    totalSteps = totalSteps + stepNum;
                    //步数置零
                    stepNum = 0;
                    handler.removeCallbacksAndMessages(null);
                    blueToothConnect();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * One entry per started minute: the steps counted in that minute. commitData may append an
     * extra entry for a final partial minute, scaled up to a per-minute rate.
     */
    private List<Integer> speedDatas = new ArrayList<>();
    private int lastSteps = 0;
    private long time = 0;//运动的时间，单位秒
    /**
     * Message 0 starts the one-second clock, message 1 carries a raw notification packet, and
     * message 2 is one clock tick. Because it is created without a Looper, it runs on the thread
     * that built the activity, so the library callbacks and the view updates meet on that one
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                this.sendEmptyMessageDelayed(2, 1000);
            } else if (msg.what == 1) {
                byte[] result = (byte[]) msg.obj;

                if (result.length == 14) {
                    // Fourteen-byte packets are live readings. Bytes 5 and 6 form a big-endian
                    // count and byte 9 is the heart rate. Each byte goes through a two-digit hex
                    // string, so it is read as unsigned (0 to 255).
                    BigInteger mode = new BigInteger(String.format("%02X", result[4]), 16);

                    BigInteger runNumber = new BigInteger(String.format("%02X", result[5]) + String.format("%02X", result[6]), 16);
                    BigInteger partRunNumber = new BigInteger(String.format("%02X", result[7]), 16);
                    BigInteger currentSpeed = new BigInteger(String.format("%02X", result[8]), 16);
                    BigInteger currentHeartbeat = new BigInteger(String.format("%02X", result[9]), 16);
                    dpmCircleView.setCurrentValue(currentHeartbeat.intValue());
                    BigInteger totalTime = new BigInteger(String.format("%02X", result[10]) + String.format("%02X", result[11]), 16);

                    stepNum = runNumber.intValue();

                    heartTV.setText(String.valueOf(currentHeartbeat));
                    // Both figures come from the running total. For example, 1000 steps at a
                    // weight of 60 give a distance of 1000 × 0.0005 = 0.500 and calories of 60 ×
                    // 1000 × 0.0005 × 0.856 = 25.68.
                    calorieTV.setText(DisplayUtil.getDiceNumberString(GlobalVariable.userInfoEntity.getWeight() * (stepNum + totalSteps) * 0.0005 * 0.856, 2));
                    distanceTV.setText(DisplayUtil.getDiceNumberString((stepNum + totalSteps) * 0.0005, 3));

                    String oldRunNumber = runNumberTV.getText().toString().trim();
                    runNumberTV.setText(String.valueOf(stepNum + totalSteps));
                    String newRunNumber = runNumberTV.getText().toString().trim();

                    Log.i("zhmj_数据包", "速度:" + currentSpeed.floatValue());

                    // keepStepCount counts the packets in a row where the total did not change.
                    // The tip appears from the tenth such packet, and the sixteenth submits the
                    // session. commitData's isSaving flag stops a second submission while one is
                    // in flight.
                    if (oldRunNumber.equals(newRunNumber)) {
                        keepStepCount++;
                    } else {
                        keepStepCount = 0;
                    }
                    if (keepStepCount >= 10) {
                        tipsTV.setVisibility(View.VISIBLE);
                        if (keepStepCount > 15) {
                            keepStepCount = 0;
                            commitData();
                        }
                    } else {
                        tipsTV.setVisibility(View.INVISIBLE);
                    }
                    // Average rate per minute over the whole session, with zero seconds treated as
                    // one. For example, 300 steps after 120 s give 150.
                    rangeHRView.addRangeValue((int) ((stepNum + totalSteps) * 60 / (time == 0 ? 1 : time)));
                }

                // Seventeen-byte packets with 46 in their fourth byte are history records. A
                // packet whose hex form holds eighteen F digits in a row ends the list, and
                // isCommited makes sure the upload starts only once.
                if (result.length == 17 && String.format("%02X", result[3]).equals("46")) {
                    StringBuilder sb = new StringBuilder(result.length * 2);

                    for (byte b : result)
                        sb.append(String.format("%02X", b));

                    if (sb.toString().contains("FFFFFFFFFFFFFFFFFF") && isCommited == false) {
                        isCommited = true;
                        commitHistorySports();
                        Log.i("zhmj_norlevex_数据包", "输出完了");
                    } else {
                        // The key is hex characters 8 to 11 (bytes 4 and 5). Records are stored in
                        // a map, so a repeated key replaces the earlier record.
                        String key = sb.substring(8, 12);
                        // Bytes 6 to 10 and byte 12 give the twelve digits that the ssmmHHddMMyy
                        // pattern expects; byte 11 is left out. Bytes 13 and 14 hold the duration
                        // in seconds, which is stored in milliseconds.
                        long time = getTimeByFormat(sb.substring(12, 22) + sb.substring(24, 26));
                        long consume = new BigInteger(sb.substring(26, 30), 16).longValue();

                        HistorySportsEntity entity = (new HistorySportsWrapper()).new HistorySportsEntity();
                        entity.setConsumeTime(consume * 1000);
                        entity.setCreateTime(time);
                        entity.setMac(eqpMac);

                        historySports.put(key, entity);

                        Log.i("zhmj_norlevex_数据包", sb.toString());
                        Log.i("zhmj_norlevex_数据包", key + " " + time + " " + consume);
                    }
                }

                // Eight-byte packets are handshake replies. A 43 in byte 4 answers the login:
                // login retries stop, startup writes begin, and the clock and history requests are
                // sent. A 41 answers the startup request.
                if (result.length == 8) {
                    if (String.format("%02X", result[4]).equals("43")) {
                        handler.removeCallbacks(doLoginRun);
                        getDataRun.runTime = 3;
                        handler.post(getDataRun);
                        doSettingTime();

                        doCheckHistory();
                    }

                    if (String.format("%02X", result[4]).equals("41")) {
                        SearcherDialog.disDialog();
                        doBlueSound();
                        handler.removeCallbacks(getDataRun);
                        // Pending ticks are removed before message 0 restarts the clock one second
                        // later, so a reconnect never leaves two tick chains running.
                        handler.removeMessages(2);

                        handler.post(keepHeartRun);

                        this.sendEmptyMessage(0);
                    }
                }
            } else if (msg.what == 2) {
                // The sample is taken when time is a multiple of 60, before it is incremented. The
                // first tick (time 0) records the steps counted so far, and later samples record
                // the steps since the previous sample.
                if (time % 60 == 0) {
                    int currentTotalSteps = stepNum + totalSteps;

                    speedDatas.add(currentTotalSteps - lastSteps);

                    lastSteps = currentTotalSteps;
                }

                // Removing any queued tick before scheduling the next one keeps only one tick
                // pending at a time.
                removeMessages(2);
                time++;

                timeTV.setText(getTimeStr(time));

                this.sendEmptyMessageDelayed(2, 1000);
            }
        }
    };

    /**
     * Set once the history upload has started, so that a repeated end-of-list packet does not
     * upload it again.
     */
    private boolean isCommited = false;
    private Map<String, HistorySportsEntity> historySports = new HashMap<>();
    /**
     * Counts carried over from earlier connections, added to stepNum wherever a total is shown or
     * saved.
     */
    private int totalSteps = 0;
    private int keepStepCount = 0;
    private WriteRun doLoginRun = new WriteRun(WriteRun.TYPE_LOGIN, false);
    private WriteRun getDataRun = new WriteRun(WriteRun.TYPE_STARTUP, false);
    private WriteRun keepHeartRun = new WriteRun(WriteRun.KEEP_HEARTBEAT, true);

    /**
     * One-shot writes are sent up to three times, 2 s apart, until the handler removes them.
     * runTime is refilled each time a one-shot write is started again for a new connection.
     * After the third try, login ends the activity and startup stops quietly. The heartbeat
     * repeats every 8 s until removed.
     */
    private class WriteRun implements Runnable {
        public static final int TYPE_LOGIN = 1;
        public static final int TYPE_STARTUP = 2;
        public static final int KEEP_HEARTBEAT = 3;


        /**
         * Tries left for a one-shot write. The code that posts the write resets it to 3.
         */
        private int runTime = 3;
        private int runType = KEEP_HEARTBEAT;

        /**
         * True only for the heartbeat. It bypasses runTime and reschedules the run every time.
         */
        private boolean alwaysKeep = false;

        public WriteRun(int type, boolean isRunAlways) {
            runType = type;
            alwaysKeep = isRunAlways;
        }

        @Override
        public void run() {
            if (alwaysKeep) {
                keepHeartbeat();
                handler.postDelayed(this, 8 * 1000);
            } else {
                if (runTime > 0) {
                    switch (runType) {
                        case TYPE_LOGIN:
                            doBlueLogin();
                            break;
                        case TYPE_STARTUP:
                            timeToGetData();
                            break;
                        default:
                            break;
                    }
                    // The next try is scheduled before the counter is decremented. With runTime 3,
                    // writes go out at 0 s, 2 s and 4 s, and the run at 6 s finds zero and gives
                    // up.
                    handler.postDelayed(this, 2 * 1000);
                    runTime--;
                    Log.e("BlueTooth", "runtype:" + runType);
                } else {
                    if (runType == TYPE_LOGIN) {
                        Log.e("BlueTooth", "runtype:" + runType);
                        SearcherDialog.disDialog();
                        Toast.makeText(BicycleActivity.this, "当前器材连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#333950"));

        setContentView(R.layout.activity_bycircle);

        // The launching Intent must carry the device record under the "device" extra; without it,
        // the activity fails while it is being created.
        searchResult = (EqpDeviceInfo) getIntent().getExtras().getSerializable("device");

        // The device address without its colons is stamped on each history record.
        eqpMac = searchResult.getAddress().replaceAll(":", "");

        ((TextView) findViewById(R.id.device_name)).setText(searchResult.getName() + " ");
        dpmCircleView= (DPMCircleView) findViewById(R.id.bycircle_dpm);
        rangeHRView= (RangeHRView) findViewById(R.id.bycircle_range);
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
        runNumberTV = (TextView) findViewById(R.id.stroll_run_number);

        // Connection and service discovery each get three retries and a 20 s timeout before the
        // connect callback reports failure.
        bleConnectOptions = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(20000)
                .build();

        bluetoothClient = new BluetoothClient(this);
        // The listener is registered before the first connect, so a later drop starts a reconnect
        // through blueToothConnect.
        bluetoothClient.registerConnectStatusListener(searchResult.getAddress(), bleConnectStatusListener);

        blueToothConnect();
    }

    /**
     * Shows the progress dialog and connects. On success the discovered profile goes to showData;
     * on failure the dialog closes and the activity ends. The dialog is closed again when the
     * startup reply arrives.
     */
    private void blueToothConnect() {
        SearcherDialog.showDialog(BicycleActivity.this);

        bluetoothClient.connect(searchResult.getAddress(), bleConnectOptions, new BleConnectResponse() {

            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == REQUEST_SUCCESS) {
                    showData(data);
                } else {
                    SearcherDialog.disDialog();
                    Toast.makeText(BicycleActivity.this, "当前器材连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private BleConnectOptions bleConnectOptions;


    /**
     * Turns the twelve reversed-order date digits from a history record into epoch milliseconds,
     * read in the device's default time zone. The formatter is created on first use and then
     * reused. A string that cannot be parsed is logged and gives 0.
     */
    private long getTimeByFormat(String time) {

        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("ssmmHHddMMyy");
        }

        try {
            return simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private SimpleDateFormat simpleDateFormat;

    /**
     * Formats elapsed seconds as hh:mm:ss with zero padding. For example, 3725 gives 01:02:05 and
     * 59 gives 00:00:59. Hours of ten or more are written unpadded.
     */
    private String getTimeStr(long time) {
        String timeStr = "";
        if (time >= 3600) {
            long h = time / 3600;
            timeStr += h >= 10 ? timeStr + h + ":" : "" + "0" + h + ":";
        } else {
            timeStr += "";
            timeStr += "00:";
        }

        if (time >= 60) {
            long m = time / 60 % 60;
            timeStr = m >= 10 ? timeStr + m + ":" : timeStr + "0" + m + ":";
        } else {
            timeStr += "00:";
        }

        long s = time % 60;

        timeStr = s >= 10 ? timeStr + s : timeStr + "0" + s;

        return timeStr;
    }

    /**
     * Picks the first service whose UUID text starts with 6e40. Inside it, any characteristic with
     * the standard GATT write (8) or write-without-response (4) property bit becomes the write
     * target, and any with the notify bit (16) becomes the notify target. If several match, the
     * last one seen wins.
     */
    private void showData(BleGattProfile data) {
        List<BleGattService> serviceList = data.getServices();

        for (BleGattService service : serviceList) {
            String uuid = service.getUUID().toString().toLowerCase();
            if (uuid.startsWith("6e40")) {
                serviceUUid = service.getUUID();
                List<BleGattCharacter> bgcList = service.getCharacters();
                for (BleGattCharacter machar : bgcList) {
                    int property = machar.getProperty();
                    if ((property & 8) > 0 || (property & 4) > 0) {
                        writeUUid = machar.getUuid();
                    }
                    if ((property & 16) > 0) {
                        notifyUUid = machar.getUuid();
                    }
                }
                break;
            }
        }

        // If no service matched, the UUIDs stay null and doBlueWrite ends the activity.
        doBlueWrite();
    }

    private static String hexString = "0123456789ABCDEF";

    /**
     * Expects an even-length string of uppercase hex digits and turns each pair into one byte. For
     * example, "0F1E" gives 0x0F and 0x1E.
     */
    public static byte[] decodeByte(String bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString.indexOf(bytes.charAt(i + 1))));

        return baos.toByteArray();
    }

    private void doBlueWrite() {
        if (serviceUUid == null || writeUUid == null) {
            finish();
            Toast.makeText(BicycleActivity.this, "连接异常，请重新连接", Toast.LENGTH_SHORT).show();
        } else {
            // Notifications are opened before the first login write, so the login reply can reach
            // the handler.
            scanAndRead();
            doLoginRun.runTime = 3;
            handler.post(doLoginRun);

        }
    }

    private void doBlueLogin() {
        // The write result is ignored here and in the other writes below. Whether the login worked
        // is judged only by the 43 reply that the handler receives.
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

    private void timeToGetData() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte("AA55004180C1"), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void keepHeartbeat() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte("AA5500428181"), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void doCheckHistory() {
        // The device answers with the history records that the handler collects into
        // historySports.
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendData("46",
                "000000")), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
    }

    private void doClearHistory() {
        // Sent only after the server has accepted the uploaded history records.
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendCode("61",
                "")), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void doCheckTime() {
        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendCode("48",
                "")), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    private void doSettingTime() {
        SimpleDateFormat format = new SimpleDateFormat("ssmmHHddMMyy");
        String date = format.format(new Date());

        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 in every locale; it is shifted to Monday = 1 …
        // Sunday = 7. The weekday is written as two hex digits (the same as decimal for 1–7) and
        // placed just before the two-digit year.
        int weekNumber = calendar.get(Calendar.DAY_OF_WEEK);
        weekNumber -= 1;
        if (weekNumber == 0) {
            weekNumber = 7;
        }

        String w = String.format("%02X", weekNumber);
        // The weekday goes between the month and the two-digit year. For example, on a Wednesday
        // DAY_OF_WEEK is 4, which becomes 3 and then "03", so twelve digits become fourteen.
        date = date.substring(0, date.length() - 2) + w + date.substring(date.length() - 2);

        bluetoothClient.write(searchResult.getAddress(), serviceUUid, writeUUid, decodeByte(CRC16Check.getSendData
                        ("47",
                                date)),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                    }
                });
    }

    private void scanAndRead() {
        // Each non-empty notification is passed on unchanged, as message 1, to the handler, which
        // tells packet kinds apart by their length.
        bluetoothClient.notify(searchResult.getAddress(), serviceUUid, notifyUUid, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                if (value != null && value.length > 0) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = value;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(int code) {
            }
        });
    }

    /**
     * Sends every collected record as a JSON list. The device history is cleared only when the
     * response text contains both "true" and "success"; on an error the records stay on the
     * device.
     */
    private void commitHistorySports() {
        HistorySportsWrapper wrapper = new HistorySportsWrapper();
        wrapper.setHistorySportList(new ArrayList<HistorySportsEntity>());
        Iterator iterator = historySports.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            HistorySportsEntity value = (HistorySportsEntity) entry.getValue();
            wrapper.getHistorySportList().add(value);
        }

        HttpRequestManager.saveHistorySports((new Gson()).toJson(wrapper
                .getHistorySportList()), new OkHttpClientManager.RequestResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("zhmj_智能器材", e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                if (response.contains("true") && response.contains("success")) {
                    doClearHistory();
                }

            }
        });
    }

    private boolean isSaving = false;

    /**
     * Reached from the finish button and from the idle count in the handler. isSaving stays set
     * until a server error or a non-zero error code resets it, so only one submission is in flight
     * at a time.
     */
    private void commitData() {
        if (isSaving) {
            return;
        } else {
            isSaving = true;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", String.valueOf(searchResult.getId()));
        params.put("stype", String.valueOf(3));
        // The values are read back from the views. For example, a displayed distance of "0.500" is
        // sent as 500.0, and the time is sent in milliseconds.
        params.put("distance", String.valueOf(Double.valueOf(distanceTV.getText().toString().trim()) * 1000));
        params.put("consumeTime", String.valueOf(time * 1000));
        params.put("consumeCalorie", DisplayUtil.getDiceNumberString(Double.valueOf(calorieTV.getText().toString()
                .trim()), 2));
        params.put("dpm", heartTV.getText().toString().trim());

        int steps = Integer.valueOf(runNumberTV.getText().toString().trim());

        params.put("stepNum", String.valueOf(steps));
        params.put("loop", String.valueOf(steps));
        params.put("times", String.valueOf(steps));
        // Integer division: 95 steps give 3 groups.
        params.put("groups", String.valueOf(steps / 30));

        // Logout and the sound are written straight away, before the server has answered, so they
        // are sent even if the save later fails.
        doBlueLogout();
        doBlueSound();

        // Adds the last partial minute only when every full-minute sample is present. For example,
        // at 150 s there should be samples from 0, 60 and 120 (three entries); the steps since 120
        // s are then multiplied by 60/30.
        if (time % 60 != 0 && (int) time / 60 + 1 == speedDatas.size()) {
            int currentTotalSteps = stepNum + totalSteps;

            speedDatas.add((int) ((currentTotalSteps - lastSteps) * 60 / (time % 60)));

        }

        HttpRequestManager.finishDevice(this, params, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                isSaving = false;
            }

            @Override
            public void onResponse(BaseEntity response) {
                if (response.getErrCode() == 0) {
                    // isSave turns off the back-key prompt. The device is released here as well as
                    // in onDestroy, so the session cannot reconnect before the result screen
                    // opens.
                    isSave = true;
                    if (bluetoothClient != null) {
                        bluetoothClient.unregisterConnectStatusListener(searchResult.getAddress(),
                                bleConnectStatusListener);
                        bluetoothClient.disconnect(searchResult.getAddress());
                        bluetoothClient.clearRequest(searchResult.getAddress(), 0);
                        bluetoothClient.refreshCache(searchResult.getAddress());
                    }

                    handler.removeCallbacksAndMessages(null);

                    EqpResultEntity resultEntity = new EqpResultEntity();

                    resultEntity.setSpeedDatas(speedDatas);
                    resultEntity.setConsumeCalorie(params.get("consumeCalorie"));
                    resultEntity.setConsumeTime(params.get("consumeTime"));
                    resultEntity.setDeviceType(params.get("deviceType"));
                    resultEntity.setDistance(params.get("distance"));
                    resultEntity.setDpm(params.get("dpm"));
                    resultEntity.setGroups(params.get("groups"));
                    resultEntity.setLoop(params.get("loop"));
                    resultEntity.setStepNum(params.get("stepNum"));
                    resultEntity.setStype(params.get("stype"));
                    resultEntity.setTimes(params.get("times"));

                    startActivity(new Intent(BicycleActivity.this, EqpResultActivity.class).putExtra
                            ("eqpResultEntity", resultEntity));
                    finish();
                } else {
                    isSaving = false;
                }
            }
        });

        // A second upload of the same summary, sent alongside finishDevice. Its result does not
        // affect the flow.
        HttpRequestManager.equipmentSaveData(params, searchResult.getAddress(), String.valueOf(GlobalVariable
                .userInfoEntity.getUserId()), searchResult.getName(), String.valueOf(time * 1000), DisplayUtil
                        .getDiceNumberString(Double.valueOf(calorieTV.getText().toString()
                        .trim()), 2), heartTV.getText().toString().trim(), new OkHttpClientManager
                .RequestResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
            }
        });
    }

    /**
     * Clearing the handler stops delayed retries, heartbeats and ticks from reaching the activity
     * after it has gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothClient != null) {
            bluetoothClient.unregisterConnectStatusListener(searchResult.getAddress(), bleConnectStatusListener);
            bluetoothClient.disconnect(searchResult.getAddress());
            bluetoothClient.clearRequest(searchResult.getAddress(), 0);
            bluetoothClient.refreshCache(searchResult.getAddress());
        }

        handler.removeCallbacksAndMessages(null);
    }


    /**
     * The latest count reported over the current connection.
     */
    private int stepNum = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the session has been saved, the back key asks for confirmation and returns true so
        // the default handling does not run. Confirming ends the activity without uploading
        // anything.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isSave) {
            new AlertButtonDialog(this).builder().setTitle
                    ("提示").setMsg("退出后数据将被清空,确定退出本次运动？").setNegativeButton("取消", new View
                    .OnClickListener() {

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
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
