/*
 * Drives the tracker band end to end through the TrackerManager singleton, with FakeBand playing
 * the device over Robolectric's Bluetooth shadows. Each test records callbacks as strings in
 * events and checks both their order and the hex FakeBand captured. Most tests connect on protocol
 * type 1 and complete the handshake before acting. Some tests then disconnect and reconnect on
 * protocol type 2 to check the other path. FakeBand's writes hold raw characteristic writes as
 * "uuid:hex", its commands hold decoded app commands, and sent() joins those commands with spaces.
 */
package com.belnolix.devicelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.control.manage.BleScanner;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.FileInfo;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.scale.api.ScaleManager;
import com.belnolix.devicelib.scale.api.entity.ScaleUser;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.entity.RealTimeData;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.tracker.api.interfaces.DeviceControlListener;
import com.belnolix.devicelib.tracker.api.interfaces.FitFileListener;
import com.belnolix.devicelib.tracker.api.interfaces.HeartRateValueListener;
import com.belnolix.devicelib.tracker.api.interfaces.HistoryDataListener;
import com.belnolix.devicelib.tracker.api.interfaces.RealTimeDataListner;
import com.belnolix.devicelib.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracker band through TrackerManager and BleScanner.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerJobsTest {

    /**
     * Callback sink shared by all listeners in a test; comparing its toString checks both content
     * and ordering.
     */
    private final List<String> events = new ArrayList<>();
    private TrackerManager manager;
    private FakeBand band;

    @Before
    public void setUp() throws Exception {
        // Resets FakeBand's static state before the singleton manager is fetched, so the manager
        // meets a fresh fake for each test.
        FakeBand.setUp();
        manager = TrackerManager.getInstance();
        band = new FakeBand("C0:00:00:00:00:01", "HW12ABCDEFG");
    }

    private void connect() {
        // Protocol type 1 is chosen before connecting, since protocol choice decides which
        // channels and frame formats the later steps expect.
        manager.setProtocolType(1);
        manager.connectDevice(band.baseDevice(DeviceType.Tracker));
        band.connect();
    }

    @Test
    public void watchesAdapterSwitchAndAsksToSwitchOn() {
        manager.registerCheckSystemBleCallback(new CheckSystemBleCallback() {
            @Override
            public void onBleSwitchedBySystem(boolean isOpen) {
                events.add("switched " + isOpen);
            }

            @Override
            public void onRequestSwitchOnBle() {
                events.add("request on");
            }
        });
        // Turns the shadow adapter off and broadcasts STATE_OFF, so the manager's adapter receiver
        // sees a system switch.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        FakeBand.idle();
        // With Bluetooth off, connectDevice refuses and asks for the switch to be turned on, after
        // first reporting the system switch.
        assertFalse(manager.connectDevice(band.baseDevice(DeviceType.Tracker)));
        assertEquals("[switched false, request on]", events.toString());
    }

    @Test
    public void scansByNamePrefixWithRssi() {
        FakeBand other = new FakeBand("C0:00:00:00:00:02", "Phone");
        // Two scan results are queued: the band with RSSI -55 and a device named "Phone" with a
        // stronger -40.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(band.device, null, -55, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(other.device, null, -40, 0));
        BleScanCallBack callBack = new BleScanCallBack() {
            @Override
            public void findDevice(BluetoothBean bean) {
                events.add(bean.getBleDevice().getName() + " " + bean.getRssi());
            }

            @Override
            public void unFindDevice() {
                events.add("none");
            }
        };
        BleScanner scanner = new BleScanner();
        // The filter matches name prefixes: "HW" matches "HW12ABCDEFG" and neither prefix matches
        // "Phone", so the stronger signal is ignored.
        scanner.addNameFilter(DeviceType.Tracker, new String[]{"MOVE", "HW"});
        scanner.startScan(callBack);
        scanner.stopScan();
        BleScanner missing = new BleScanner();
        missing.addNameFilter(DeviceType.Tracker, new String[]{"PE841B"});
        missing.startScan(callBack);
        // Advancing the main looper ten seconds lets the unmatched scan time out and call
        // unFindDevice.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        missing.stopScan();
        assertEquals("[HW12ABCDEFG -55, none]", events.toString());
    }

    @Test
    public void connectsWritesNotifiesAndDisconnects() throws Exception {
        manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String address, int state) {
                events.add(String.valueOf(state));
            }

            @Override
            public void onEnableWriteToDevice(String address, boolean isSuccess) {
                events.add("write " + isSuccess);
            }
        });
        connect();
        // State 5 is the final state reported below, after the write channel is enabled.
        assertEquals(5, manager.getConnectState());
        // The FD19 notify channel is opened as part of connecting; FC21 stays closed until asked
        // for.
        assertTrue(manager.isOpenChannel("ID_FD00_FD19"));
        assertFalse(manager.isOpenChannel("ID_FC00_FC21"));
        DeviceUUID fc21 = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb");
        // notifyByUUID returns 0 here, but the channel reads as open only after the looper runs
        // the descriptor write.
        assertEquals(0, manager.notifyByUUID(fc21, true));
        FakeBand.idle();
        assertTrue(manager.isOpenChannel("ID_FC00_FC21"));
        // A raw write goes straight to the given characteristic without app-layer framing, as the
        // plain "fc21:0102" shows.
        assertTrue(manager.writeData(fc21, new byte[]{1, 2}));
        assertEquals("fc21:0102", band.writes.get(band.writes.size() - 1));
        assertEquals(band.mac, manager.getDeviceAddress());
        // with a scale connected too, the scale's ack leaves the band's resend running
        FakeBand scaleDevice = new FakeBand("C0:00:00:00:00:05", "Scale");
        ScaleManager scale = ScaleManager.getInstance();
        scale.setProtocolType(1);
        scale.connectDevice(scaleDevice.baseDevice(DeviceType.Scale), new ScaleUser());
        scaleDevice.connect();
        // From here on the band withholds acks while the scale is busy on the same manager set, so
        // only a resend can produce the second command.
        band.autoAck = false;
        manager.pushAPPDataToAnalyzer(3, 1, null);
        FakeBand.idle();
        scale.setWeightModel(1);
        FakeBand.idle();
        // Polls for up to about 4 seconds of real time for the band's resend timer, which runs
        // outside the Robolectric looper.
        for (int i = 0; i < 40 && band.commands.size() < 2; i++) {
            Thread.sleep(100);
            FakeBand.idle();
        }
        // The band got its command twice with no scale traffic in between, so the scale's activity
        // neither acked nor cancelled it.
        assertEquals("0310010200 0310010200", band.sent());
        band.ack(band.seqs.get(0));
        FakeBand.idle();
        manager.disconnect(false);
        assertFalse(manager.isOpenChannel("ID_FD00_FD19"));
        // States 2, 3, 4, then a successful write enable, then 5; disconnect reports 1 and then 0.
        assertEquals("[2, 3, 4, write true, 5, 1, 0]", events.toString());
    }

    /** A band whose service discovery fails is let go, not left half connected. */
    @Test
    public void dropsTheLinkWhenServiceDiscoveryFails() {
        manager.connectDevice(band.baseDevice(DeviceType.Tracker));
        // Keeps the manager's own GATT callback so the wrapper can forward connection changes to
        // it unchanged.
        final BluetoothGattCallback app = band.app;
        shadowOf(band.gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // Every discovery is reported to the manager as GATT_FAILURE, whatever the
                // shadow's real status was.
                app.onServicesDiscovered(g, BluetoothGatt.GATT_FAILURE);
            }
        });
        band.connect();
        // After failed discovery the manager reports state 0, not a partly connected state.
        assertEquals(0, manager.getConnectState());
    }

    @Test
    public void reportsTransportVersionAndAsksForSupport() {
        manager.registerGetDeviceVersionCallback(new GetDeviceVersionCallback() {
            @Override
            public void onGetDeviceVersion(int version) {
                events.add("version " + version);
            }
        });
        connect();
        // The version packet reports transport version 3.
        band.send("051001000103");
        assertEquals("[version 3]", events.toString());
        // No space in the expected string, so the reply to the version is a single container.
        assertEquals("0310010200020200", band.sent());
    }

    /**
     * Connects, runs FakeBand's handshake and then clears the commands it produced, so the later
     * sent() checks see only the test's own commands.
     */
    private void connectAndHandshake() {
        connect();
        band.handshake();
        band.commands.clear();
    }

    @Test
    public void deliversRealTimeHeartRate() {
        connectAndHandshake();
        manager.setHeartRateValueListener(new HeartRateValueListener() {
            @Override
            public void onRTHeartRate(RTHeartRate rtHeartRate) {
                events.add("hr " + rtHeartRate.getHeartRate());
            }
        });
        // Turning the switch on sends a control frame and also enables notifications on the
        // standard heart-rate characteristic 2A37.
        manager.setHearRateSwitch(1);
        FakeBand.idle();
        assertTrue(manager.isOpenChannel("ID_180D_2A37"));
        // The flags byte 0 marks an 8-bit value, so 72 is read directly as the heart rate.
        band.notify("2a37", new byte[]{0x00, 72});
        manager.setHearRateSwitch(0);
        FakeBand.idle();
        assertFalse(manager.isOpenChannel("ID_180D_2A37"));
        assertEquals("[hr 72]", events.toString());
        // The two frames differ only in the last byte, which carries the switch value 1 then 0.
        assertEquals("01100E010101 01100E010100", band.sent());
    }

    @Test
    public void deliversRealTimeStepsDistanceCaloriesAndCadence() {
        connectAndHandshake();
        manager.setRealTimeDataListner(new RealTimeDataListner() {
            @Override
            public void onRealTimeData(RealTimeData data) {
                events.add(data.getTotalSteps() + "/" + data.getTotalDistance() + "/" + data.getTotalCalorie() + "/" + data.getStepFrequency());
            }
        });
        // The first record sets steps 0x64 = 100, distance 0xC8 = 200 and 0x1F4 = 500, which the
        // listener reports as calories 50.
        band.send("0110 010009 000064 0000C8 0001F4");
        // The second record updates steps to 101 and cadence to 0x78 = 120. The distance and
        // calories from the first record carry over into this report.
        band.send("0110 020004 000065 78");
        assertEquals("[100/200/50/0, 101/200/50/120]", events.toString());
    }

    /** The profile goes out after the handshake, settings once it is done. */
    @Test
    public void sendsProfileClockAndSettings() {
        TrackerUser user = new TrackerUser();
        user.setHeight(170);
        user.setWeight(65f);
        user.setAge(30);
        user.setSex(1);
        user.setTarget(8000);
        // The user profile is passed at connect time and is sent automatically once the handshake
        // finishes.
        manager.connectDevice(band.baseDevice(DeviceType.Tracker), user);
        band.connect();
        band.handshake();
        // The regex allows any 8 hex digits for the clock value. The profile bytes include 028A
        // for weight 65 as 650, 1E for age 30, AA for height 170 and 1F40 for target 8000.
        assertTrue(band.sent().matches(".*01100801 04[0-9A-F]{8} 090109 028A1EAA4601001F40.*".replace(" ", "")));
        Array.UserSleepInfo sleep = new Array.UserSleepInfo();
        sleep.enableAutoSleepWakeup = 1;
        sleep.startDetectSleepHH = 22;
        sleep.wdStopDetectSleepHH = 7;
        // Settings go out only when pushed; the sleep info frame shows 16 for 22 h and 07 for 7 h.
        manager.pushAPPDataToAnalyzer(1, 10, sleep);
        FakeBand.idle();
        // endsWith checks that the sleep-settings frame is the last command sent.
        assertTrue(band.sent().endsWith("01100A0109 011600070000000000".replace(" ", "")));
    }

    @Test
    public void pushesCallsAndMessagesAndOldCallAlert() {
        connectAndHandshake();
        Array.AndroidCallInfo call = new Array.AndroidCallInfo();
        call.ctrlCode = 1;
        call.phoneNumber = "123".getBytes();
        call.phoneNumLen = 3;
        manager.pushAPPDataToAnalyzer(2, 1, call);
        FakeBand.idle();
        Array.AndroidMsgInfo msg = new Array.AndroidMsgInfo();
        msg.msgTotal = 1;
        msg.msgType = 2;
        msg.msgWhenHH = 9;
        msg.msgWhenMM = 30;
        msg.msgContxt = "Hi".getBytes();
        msg.msgContxtLen = 2;
        manager.pushAPPDataToAnalyzer(2, 2, msg);
        FakeBand.idle();
        // Both sides have all spaces removed, so this checks frame bytes only, not whether the
        // call and message shared a container.
        assertEquals("0210010104 01313233 0210020106 0102091E4869".replace(" 0", "0").replace(" ", ""),
                band.sent().replace(" ", ""));
        manager.disconnect(false);
        // Protocol type 2 has to be set between disconnect and the new connect so the reconnect
        // uses the other framing.
        manager.setProtocolType(2);
        manager.connectDevice(band.baseDevice(DeviceType.Tracker));
        band.connect();
        // On protocol 2 a call alert is a single fd18 write: C101 for ctrlCode 1 and C100 for
        // ctrlCode 0, with no app-layer framing.
        manager.pushAPPDataToAnalyzer(2, 1, call);
        call.ctrlCode = 0;
        manager.pushAPPDataToAnalyzer(2, 1, call);
        assertTrue(band.writes.toString().endsWith("fd18:C101, fd18:C100]"));
    }

    @Test
    public void reportsFindPhoneShutterAndMusicControls() {
        connectAndHandshake();
        manager.setDeviceControlListener(new DeviceControlListener() {
            @Override
            public void onDeviceControl(int key, int op) {
                events.add(key + ":" + op);
            }
        });
        // Each control record reaches the listener as key:op, in arrival order.
        band.send("0210 010001 01");
        band.send("0210 020001 01");
        band.send("0210 030001 02");
        assertEquals("[1:1, 2:1, 3:2]", events.toString());
    }

    /** New protocol by request and end packet; old protocol over its own history channel. */
    @Test
    public void syncsHistoryOnBothProtocols() {
        HistoryDataListener listener = new HistoryDataListener() {
            @Override
            public void onHistoryData(NrtDataTypeModel data) {
                for (StepData step : data.getListstep()) {
                    events.add(step.getStepdata() + "@" + step.getUtctime());
                }
                events.add("sleep " + data.getListsleep().size());
            }
        };
        manager.setHistoryDataListener(listener);
        connectAndHandshake();
        manager.pushAPPDataToAnalyzer(4, 1, null);
        FakeBand.idle();
        // The new-protocol history request goes out alone and waits for records.
        assertEquals("0410010200", band.sent());
        // Record timestamps are local device time, so the UTC test time is shifted by the zone
        // offset here; the listener gets UTC back.
        int local = 1700000000 + TimeUtils.getZoneOffset();
        // One record gives two steps entries a minute apart: 10 at the start time and 20 at 60 s
        // later.
        band.send("0410 010009 04" + String.format("%08X", local) + "0A01 1402");
        // The end packet is what triggers onHistoryData; without it the records stay buffered.
        band.send("0410FF0100");
        manager.disconnect(false);
        manager.setProtocolType(2);
        manager.connectDevice(band.baseDevice(DeviceType.Tracker));
        band.connect();
        // The sleep window must be set before the sync, since it decides which sleep samples are
        // kept.
        manager.setSleepTime(new UserSleepTime(22, 0, 7, 0));
        manager.pushAPPDataToAnalyzer(4, 0, null);
        FakeBand.idle();
        // On protocol 2, the history request opens the FC20 channel that carries the records.
        assertTrue(manager.isOpenChannel("ID_FC00_FC20"));
        band.notify("fc20", FakeBand.bytes("A1" + String.format("%08X", local) + "0064"));
        // Samples at 06:55 and 07:00 local time; only the first lies in the 22:00-07:00 window.
        band.notify("fc20", FakeBand.bytes("A2" + String.format("%08X", 1699920000 + 6 * 3600 + 55 * 60) + "02 0302"));
        // AF ends the transfer: the channel is closed and B1A1 is written on fc21.
        band.notify("fc20", FakeBand.bytes("AF"));
        FakeBand.idle();
        assertFalse(manager.isOpenChannel("ID_FC00_FC20"));
        assertTrue(band.writes.contains("fc21:B1A1"));
        // The type 1 sync gives two steps and no sleep; the type 2 sync gives one step and the one
        // sleep sample inside the window.
        assertEquals("[10@1700000000, 20@1700000060, sleep 0, 100@1700000000, sleep 1]", events.toString());
    }

    @Test
    public void listsAndDownloadsFitFiles() {
        manager.setFitFileListener(new FitFileListener() {
            @Override
            public void onFileData(byte[] data) {
                events.add(FakeBand.hex(data));
            }

            @Override
            public void onFileEnd(NrtDataTypeModel data) {
                for (FileInfo file : data.getListFileInfo()) {
                    events.add(file.getName() + " " + file.getFileSize());
                }
                events.add("end");
            }
        });
        connectAndHandshake();
        // Requests the file list; the reply names a.fit with size 0x400 = 1024, and the end packet
        // delivers the list.
        manager.pushAPPDataToAnalyzer(6, 1, null);
        FakeBand.idle();
        band.send("0710 01000A 05 00000400 612E666974");
        band.send("0710FF0100");
        // Downloading by name sends the name bytes (05 then "a.fit"). Chunks go to onFileData, and
        // the end packet fires onFileEnd again, with no files listed.
        manager.pushAPPDataToAnalyzer(6, 2, "a.fit");
        FakeBand.idle();
        band.send("0710 020004 03 AABBCC");
        band.send("0710FF0100");
        assertEquals("0610010200 061002020605612E666974", band.sent());
        // The second "end" has no file line in front of it, so the download's end model carries no
        // file list.
        assertEquals("[a.fit 1024, end, AABBCC, end]", events.toString());
    }
}
