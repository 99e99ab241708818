/*
 * Robolectric tests of the device library's protocol handling, with a FakeBand playing each
 * device. Each test registers callbacks that append short strings to events, then connects either
 * through a manager singleton or through a Dispatcher from DispatcherFactory. It feeds incoming
 * data with band.notify or band.send, and checks the writes the library made as well as the events
 * string. FakeBand.idle is called after requests and before the writes are read.
 */
package com.belnolix.devicelib;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.entity.ScaleRTEntity;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.hubconfig.api.HubConfigDataCallback;
import com.belnolix.devicelib.hubconfig.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.jump.api.JumpManager;
import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;
import com.belnolix.devicelib.jump.api.interfaces.JumpDataListener;
import com.belnolix.devicelib.kettlebell.api.KettleBellManager;
import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.kettlebell.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.scale.api.ScaleManager;
import com.belnolix.devicelib.scale.api.entity.ScaleUser;
import com.belnolix.devicelib.scale.api.interfaces.ScaleInfoCallBack;
import com.belnolix.devicelib.scale.api.interfaces.ScaleNewProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleOldProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleUserInfoCallBack;
import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scales, jump rope, kettlebell through their managers; hub and armband through
 * DispatcherFactory and the Dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Log shared by the callbacks in a test. Its toString form is what the tests compare, so the
     * order of entries is the order of the callbacks. JUnit creates a new instance for each test,
     * so the log starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private FakeBand band;

    @Before
    public void setUp() throws Exception {
        FakeBand.setUp();
        // A fresh band for each test, with the MAC and name that every test connects to.
        band = new FakeBand("C0:00:00:00:00:03", "Device");
    }

    /** An old-protocol scale frame: AB len type idx payload sum. */
    private static byte[] scaleFrame(String typeIdxPayload) {
        // A body of n bytes gives a frame of n + 3 bytes. For example, a three-byte body gives a
        // six-byte frame with 6 in its length byte.
        byte[] body = FakeBand.bytes(typeIdxPayload);
        byte[] frame = new byte[body.length + 3];
        frame[0] = (byte) 0xAB;
        // The length byte counts the whole frame, including the AB marker and the checksum.
        frame[1] = (byte) frame.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        // The checksum covers every byte before the last one.
        frame[frame.length - 1] = FakeBand.checksum(frame, frame.length - 1);
        return frame;
    }

    /**
     * Each write is recorded as "characteristic:hex", as the assertions that compare against
     * "fc23:" plus a hex frame show.
     */
    private String lastWrite() {
        return band.writes.get(band.writes.size() - 1);
    }

    @Test
    public void newScaleSendsClockAndUnitAndDeliversWeightAndHistory() {
        ScaleManager scale = ScaleManager.getInstance();
        scale.setNewScaleDataListener(new ScaleNewProtocolDataListener() {
            @Override
            public void onWeightData(ScaleRTEntity entity) {
                events.add("weight " + entity.getWeight());
            }

            @Override
            public void onHistoryWeightData(List<ScaleRTEntity> entities) {
                events.add("history " + entities.get(0).getWeight() + "@" + entities.get(0).getWeightUtc());
            }
        });
        ScaleUser user = new ScaleUser();
        user.setUnit(1);
        // This test pairs protocol type 1 with the new-protocol listener set above. The old-scale
        // test pairs type 2 with the old listener.
        scale.setProtocolType(1);
        scale.connectDevice(band.baseDevice(DeviceType.Scale), user);
        band.connect();
        scale.requestHistory();
        FakeBand.idle();
        scale.setWeightModel(1);
        FakeBand.idle();
        // Four writes are expected from connecting, requestHistory and setWeightModel, in this
        // order. The regex leaves eight hex digits of the first write open, and everything else
        // must match exactly.
        assertTrue(band.sent().matches("0110080104[0-9A-F]{8} 05100101020201 05100101020100 05100101020301"));
        band.send("0610 010009 1964 01 0000 000000 01");
        // The history frame carries local seconds, with the zone offset added here. The expected
        // event shows 1700000000000, so the manager must take the offset off and turn seconds into
        // milliseconds.
        int local = 1700000000 + TimeUtils.getZoneOffset();
        // %08X pads the value to eight hex digits. With a zone offset of 0 the value is
        // 1700000000, written as 6553F100.
        band.send("0610 02000E 01" + String.format("%08X", local) + "1770 0000 000000 01 00");
        // The first frame gives the weight event and the second gives the history event, one entry
        // each.
        assertEquals("[weight 65.0, history 60.0@1700000000000]", events.toString());
    }

    /** Clock, unit and user are each resent until the scale confirms them, in that order. */
    @Test
    public void oldScaleSyncsSettingsAndDeliversData() {
        ScaleManager scale = ScaleManager.getInstance();
        scale.setScaleUserInfoCallBack(new ScaleUserInfoCallBack() {
            @Override
            public void onSucess(List<BUserInfo> users) {
            }

            @Override
            public void onSuccessGetID(String mac, int id) {
                events.add("id " + id);
            }
        });
        scale.setScaleInfoCallBack(new ScaleInfoCallBack() {
            @Override
            public void onSucess(ScaleInfo scaleInfo) {
                events.add("version " + scaleInfo.getVersion());
            }
        });
        scale.setOldScaleDataListener(new ScaleOldProtocolDataListener() {
            @Override
            public void onStableWeightData(String mac, float weight) {
                events.add("weight " + weight);
            }

            @Override
            public void onFatDataChange(String mac, BUserFatInfo fatInfo) {
                events.add("fat " + fatInfo.getFat());
            }

            @Override
            public void onHistoryDataChange(String mac, BHistoryDataInfo history) {
                events.add("history " + history.getTime());
            }
        });
        ScaleUser user = new ScaleUser();
        user.setHeight(170);
        user.setAge(30);
        user.setSex(1);
        scale.setProtocolType(2);
        scale.connectDevice(band.baseDevice(DeviceType.Scale), user);
        band.connect();
        // The ID_FC00_FC22 channel must be open right after connecting. The scale's frames arrive
        // on fc22, and the library writes on fc23.
        assertTrue(scale.isOpenChannel("ID_FC00_FC22"));
        // After 600 ms of virtual time, the first settings frame must have been written.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(lastWrite().startsWith("fc23:AB090100"));
        // From here on, each notification answers the previous write, and the assertion after it
        // checks the write that notification provokes. The order of these pairs is therefore the
        // order of the settings sync.
        band.notify("fc22", scaleFrame("0900 01"));
        assertEquals("fc23:" + FakeBand.hex(scaleFrame("0300 00")), lastWrite());
        band.notify("fc22", scaleFrame("0900 03"));
        assertEquals("fc23:" + FakeBand.hex(scaleFrame("0200 FFAA1E01")), lastWrite());
        band.notify("fc22", scaleFrame("0900 02"));
        band.notify("fc22", scaleFrame("0500 01AA1E01"));
        assertEquals("fc23:" + FakeBand.hex(scaleFrame("0500 0201AA1E01")), lastWrite());
        band.notify("fc22", scaleFrame("0900 05"));
        band.notify("fc22", scaleFrame("0200 1964"));
        assertEquals("fc23:" + FakeBand.hex(scaleFrame("0600 0200")), lastWrite());
        // Data frames follow the sync. Each one must yield exactly one event, in the order shown
        // in the final assertion.
        band.notify("fc22", scaleFrame("0301 01196400E1"));
        band.notify("fc22", scaleFrame("0311 0190019000C805DC08"));
        band.notify("fc22", scaleFrame("0400 030108"));
        band.notify("fc22", scaleFrame("0700 5F000000 01196400E10190019000C805DC08"));
        // The history time 1593835520 equals 0x5F000000, the value that leads the history frame's
        // payload.
        assertEquals("[id 1, weight 65.0, fat 22.5, version 3, history 1593835520]", events.toString());
    }

    @Test
    public void jumpRopeDataAccumulatesAcrossRestarts() {
        JumpManager jump = JumpManager.getInstance();
        jump.setJumpDataListener(new JumpDataListener() {
            @Override
            public void onJumpData(JumpSportData sport, JumpPrimitivData primitiv) {
                // Each entry reads count:total jumps/total seconds/trips/speed.
                events.add(primitiv.getJumpCount() + ":" + sport.getTotalJumps() + "/" + sport.getTotalSeconds() + "/" + sport.getTrips() + "/" + sport.getSpeed());
            }
        });
        jump.connectDevice(band.baseDevice(DeviceType.Jump));
        band.connect();
        band.notify("fd19", FakeBand.bytes("0005000A"));
        band.notify("fd19", FakeBand.bytes("0005000C"));
        // This reading's count of 3 is lower than the previous 5. The expected entry shows the
        // total rising to 8, so the earlier jumps are kept and the new count is added to them.
        band.notify("fd19", FakeBand.bytes("00030002"));
        assertEquals("[5:5/10/0/30, 5:5/12/1/25, 3:8/14/1/34]", events.toString());
    }

    /** Code pairing, then clock and real-time switch on the last-sync reply, then history. */
    @Test
    public void kettlebellPairsSetsClockAndSyncsHistory() {
        KettleBellManager bell = KettleBellManager.getInstance();
        bell.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String address, int state) {
            }

            @Override
            public void onEnableWriteToDevice(String address, boolean isStartTimingDelete) {
                events.add("write " + isStartTimingDelete);
            }
        });
        bell.connectDevice(band.baseDevice(DeviceType.KettleBell));
        band.connect();
        // Drops events from connecting, so only the callbacks from the steps below are counted.
        events.clear();
        band.send("051001000102");
        assertFalse(bell.getNeedSysBlePaired());
        // A five-digit code is refused and a six-digit code is accepted. The accepted code appears
        // in the writes below as 313233343536, the ASCII bytes of "123456".
        assertFalse(bell.pair("12345"));
        assertTrue(bell.pair("123456"));
        FakeBand.idle();
        bell.confirmPassword();
        FakeBand.idle();
        // A last sync equal to the time this app sent before needs no timed delete.
        Array.syncUtc.lastSyncUtc = 0x5F000000L;
        band.send("0310 010006 00FF3F000100 020004 5F000000");
        // Five writes are expected in this order. The regex leaves only the last eight hex digits
        // open.
        assertTrue(band.sent().matches("0310010200020200 0110120106313233343536 011011010100 0310010200020200 011004010101080104[0-9A-F]{8}"));
        SynchHistoryDataCallBack callBack = new SynchHistoryDataCallBack() {
            @Override
            public void onSynchStateChange(int status) {
                events.add("status " + status);
            }

            @Override
            public void onSynchAllHistoryData(HistoryDataEntity data) {
                events.add("swings " + data.getSportTypeCntList().get(0).getAtlasSwingSportCnt());
            }
        };
        // The value synchHistoryData returns is the same value the first status event carries.
        assertEquals(8, bell.synchHistoryData(callBack));
        FakeBand.idle();
        // The history frame and then the closing frame produce status 8, status 9 and the swing
        // count, in that order.
        band.send("0410 0A0018 5F000000 5F00003C 00001E 08 01 00 0000 0014 0000 0000 0000");
        band.send("0410FF0100");
        assertEquals("[write false, status 8, status 9, swings 20]", events.toString());
    }

    @Test
    public void hubLogsInAndListsWifi() {
        // The hub has no manager. A Dispatcher from DispatcherFactory is used, and its parsed data
        // reaches the RealTimeDataListener through HubConfigDataCallback.
        Dispatcher hub = DispatcherFactory.newInstance(DeviceType.HubConfig);
        hub.setProtocolDataCallback(new HubConfigDataCallback(new RealTimeDataListener() {
            public void onGotWifiStatus(WifiStatus wifiStatus) {
            }

            public void onGotWifiList(List<ScannedWifiInfo> wifiList) {
                events.add("wifi " + wifiList.get(0).getSsid() + " " + wifiList.get(0).getAuthMode());
            }

            public void onGotLoginPwd(boolean isSuccess, String loginPwdOrErrorTip) {
            }

            public void onGotLoginStatus(LoginStatus loginStatus) {
                events.add("login " + loginStatus);
            }

            public void onGotWifiWorkingMode(WifiWorkingMode workingMode) {
            }

            public void onGotWifiStaInfo(WifiStaInfo wifiStaInfo) {
            }

            public void onGotWifiSocketInfo(boolean isSuccess, WifiSocketInfo socketInfo) {
            }

            public void onGotHubIpInfo(HubIpInfo hubIpInfo) {
            }
        }));
        hub.connectDevice(band.baseDevice(DeviceType.HubConfig));
        band.connect();
        // Sends the login password. The first expected write ends with 707764313233, the ASCII
        // bytes of "pwd123".
        hub.pushAPPDataToAnalyzer(7, 1, "pwd123");
        FakeBand.idle();
        // This reply is what produces the "login SUCCESS" event.
        band.send("0810 010001 00");
        hub.pushAPPDataToAnalyzer(7, 9, null);
        FakeBand.idle();
        // Header lines come first, then one network line. The expected event reads the SSID Home
        // and the auth mode WPA2PSK, the part of WPA2PSK/AES before the slash.
        String text = "a\nb\nc\n6,Home,AA:BB,WPA2PSK/AES,-40\n";
        // The length field is the text's 35 characters plus the 3 bytes before it, 38, written as
        // 26. %02X gives two digits only while the total stays below 256.
        band.send(String.format("0810 0900%02X 000000", text.length() + 3) + FakeBand.hex(text.getBytes()));
        // Exactly two writes are expected: the login request and the Wi-Fi list request.
        assertEquals("0710010106707764313233 0710090100", band.sent());
        assertEquals("[login SUCCESS, wifi Home WPA2PSK]", events.toString());
    }

    /** Heart rate at once; settings only after the handshake. */
    @Test
    public void armbandReportsHeartRateAndTakesSettingsAfterHandshake() {
        Dispatcher armband = DispatcherFactory.newInstance(DeviceType.ArmBand);
        armband.setProtocolDataCallback(new ProtocolDataCallback() {
            @Override
            public void onDeviceData(byte[] data, UUID charUUID, String address) {
            }

            @Override
            public void onAnalyzedData(int cmdid, int key, Object value) {
                // Only key -1 under cmdid 1 is logged, and its value is an RTHeartRate.
                if (cmdid == 1 && key == -1) {
                    events.add("hr " + ((RTHeartRate) value).getHeartRate());
                }
            }
        });
        armband.connectDevice(band.baseDevice(DeviceType.ArmBand));
        band.connect();
        // 180D and 2A37 are the Bluetooth Heart Rate service and measurement characteristic,
        // written in the Bluetooth base UUID form.
        armband.notifyByUUID(new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb"), true);
        FakeBand.idle();
        // Flags byte 0 followed by 88, delivered before any handshake, must reach the callback as
        // "hr 88".
        band.notify("2a37", new byte[]{0x00, 88});
        Array.UploadCtrlSwitch heartRateMode = new Array.UploadCtrlSwitch();
        heartRateMode.HeartRateSetting = 1;
        armband.pushAPPDataToAnalyzer(1, 14, heartRateMode);
        FakeBand.idle();
        // Before the handshake, the setting request must produce no write.
        assertEquals("", band.sent());
        band.handshake();
        armband.pushAPPDataToAnalyzer(1, 14, heartRateMode);
        FakeBand.idle();
        // After the handshake, the same request is written, preceded by one other write.
        assertEquals("0310010200020200 01100E010101", band.sent());
        assertEquals("[hr 88]", events.toString());
    }
}
