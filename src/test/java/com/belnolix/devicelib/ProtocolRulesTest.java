/*
 * Tests the band protocol below the job level, using FakeBand as the device peer and a shared
 * decoded list as the callback sink. The transport tests build raw notify packets by hand and
 * count the acknowledgement writes that come back. The container tests read the commands and
 * sequence numbers FakeBand records from app writes. The decode tests feed hex straight into
 * BleDecodeData without a connection. The encode tests turn BleEncodeData frames into hex strings
 * and compare them.
 */
package com.belnolix.devicelib;

import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DaysTotal;
import com.belnolix.devicelib.base.protocol.entity.EncodeDataType;
import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.PureStepHistoryData;
import com.belnolix.devicelib.base.protocol.entity.ScaleRTEntity;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubPwd;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.protocol.BleDecodeData;
import com.belnolix.devicelib.base.protocol.protocol.BleEncodeData;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: transport checksums, acks and resends; app-layer containers and
 * their sequence numbers; decoding of each record type; encoding of each command.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    /**
     * Collects each value a callback delivers, in arrival order, so a test can assert both content
     * and count with one toString.
     */
    private final List<Object> decoded = new ArrayList<>();
    private FakeBand band;
    private TrackerManager manager;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else in each test, so that static state from FakeBand's previous
        // test does not carry over.
        FakeBand.setUp();
        band = new FakeBand("C0:00:00:00:00:04", "HW12ABCDEFG");
        manager = TrackerManager.getInstance();
    }

    /**
     * Registers the device with the manager before FakeBand drives the connection, so the manager
     * owns the link that FakeBand then brings up.
     */
    private void connect() {
        manager.connectDevice(band.baseDevice(DeviceType.Tracker));
        band.connect();
    }

    /** A single transport packet with app sequence seq: FF 00 len seqHi seqLo payload sum. */
    private static byte[] packet(int seq, String appHex, int checksumDelta) {
        // The payload is the hex app-layer bytes; for "051001000102" it is 6 bytes, giving a
        // 12-byte packet with length byte 12.
        byte[] payload = FakeBand.bytes(appHex);
        byte[] pkt = new byte[payload.length + 6];
        pkt[0] = (byte) 0xFF;
        // Byte 1 is left at zero and the length byte counts the whole packet, header and checksum
        // included.
        pkt[2] = (byte) pkt.length;
        pkt[3] = (byte) (seq >> 8);
        pkt[4] = (byte) seq;
        System.arraycopy(payload, 0, pkt, 5, payload.length);
        // The checksum covers every byte before it. A nonzero checksumDelta corrupts it on
        // purpose; 1 makes it off by one.
        pkt[pkt.length - 1] = (byte) (FakeBand.checksum(pkt, pkt.length - 1) + checksumDelta);
        return pkt;
    }

    /**
     * One bad copy and two good copies of the same sequence-7 version packet show three rules:
     * drop bad checksums, ack every good packet, and deliver a repeat only once.
     */
    @Test
    public void transportDropsBadChecksumsAcksGoodPacketsAndDeliversARepeatOnce() {
        connect();
        manager.registerGetDeviceVersionCallback(new GetDeviceVersionCallback() {
            @Override
            public void onGetDeviceVersion(int version) {
                decoded.add(version);
            }
        });
        int writesBefore = band.writes.size();
        band.notify("fd19", packet(7, "051001000102", 1));
        // The corrupted packet draws no write at all, not even a negative acknowledgement.
        assertEquals(writesBefore, band.writes.size());
        band.notify("fd19", packet(7, "051001000102", 0));
        // This second valid copy repeats sequence 7 exactly, so it must be recognised as a repeat.
        band.notify("fd19", packet(7, "051001000102", 0));
        // The version callback fired only once, with 2, even though two valid copies arrived.
        assertEquals("[2]", decoded.toString());
        // The expected ack echoes the packet's sequence (00 07) after FF 20 and length 6. Its
        // checksum is computed the same way as in packet().
        byte[] ack = {(byte) 0xFF, 0x20, 6, 0, 7, 0};
        ack[5] = FakeBand.checksum(ack, 5);
        // Two identical ack writes on fd1a: one for each valid copy, so the repeat is acknowledged
        // but not delivered again.
        assertEquals(2, band.writes.stream().filter(w -> w.equals("fd1a:" + FakeBand.hex(ack))).count());
    }

    @Test
    public void resendsAContainerUntilTheDeviceAcksIt() throws Exception {
        connect();
        // With autoAck off, FakeBand leaves the app's containers unacknowledged, which should make
        // the app resend.
        band.autoAck = false;
        manager.pushAPPDataToAnalyzer(3, 1, null);
        FakeBand.idle();
        // Polls for up to about 4 seconds of real time, because the resend timer runs on real
        // threads and not only on the Robolectric looper.
        for (int i = 0; i < 40 && band.commands.size() < 2; i++) {
            Thread.sleep(100);
            FakeBand.idle();
        }
        assertEquals(Arrays.asList("0310010200", "0310010200"), band.commands);
        // The resend reuses the original sequence number instead of taking a new one.
        assertEquals(band.seqs.get(0), band.seqs.get(1));
        band.ack(band.seqs.get(0));
        FakeBand.idle();
        // This wait is longer than the resend interval seen above, so a third send would have
        // shown up if the ack had not stopped the timer.
        Thread.sleep(1500);
        FakeBand.idle();
        assertEquals(2, band.commands.size());
    }

    /** Frames of one command share a container; every container gets the next sequence, also past 0x80. */
    @Test
    public void containersGroupFramesOfOneCommandAndCountOnPast0x80() {
        connect();
        // The handshake traffic is cleared next, so sequence and command checks start from the
        // commands under test.
        band.handshake();
        band.commands.clear();
        band.seqs.clear();
        Array.UploadCtrlSwitch switches = new Array.UploadCtrlSwitch();
        switches.AlarmSetting = 1;
        switches.HealthSetting = 3;
        // Both switch commands carry the same object but go to different command ids, 2 and 3.
        manager.pushAPPDataToAnalyzer(1, 2, switches);
        manager.pushAPPDataToAnalyzer(1, 3, switches);
        manager.pushAPPDataToAnalyzer(3, 2, null);
        FakeBand.idle();
        // The two control commands travel together in a single container, and the type-3 command
        // follows in its own.
        assertEquals("01100201010103010103 0310020200", band.sent());
        // The 130 further containers, plus the two above, push the sequence well past 0x80 to
        // check that a signed byte does not wrap it.
        for (int i = 0; i < 130; i++) {
            manager.pushAPPDataToAnalyzer(3, 2, null);
            FakeBand.idle();
        }
        assertEquals(132, band.commands.size());
        // The sequence grows by exactly one per container, 131 steps from the first to the last.
        assertEquals(band.seqs.get(0) + 131, (int) band.seqs.get(131));
        assertTrue(band.seqs.get(131) > 0x80);
    }

    /**
     * Decodes one app-layer buffer with a fresh decoder, passing each parsed object to the decoded
     * list. isNrt selects the record-history path.
     */
    private void decode(String hex, boolean isNrt) {
        BleDecodeData decodeData = new BleDecodeData();
        decodeData.setParseRecieveDataCallback(new AppLayerGroupData.ParseRecieveDataCallback() {
            @Override
            public void onParseRecieveData(int dataType, int dataCmd, Object data) {
                decoded.add(data);
            }

            @Override
            public void onParseRecieveDataComplete() {
            }
        });
        List<Byte> data = new ArrayList<>();
        for (byte b : FakeBand.bytes(hex)) {
            data.add(b);
        }
        // The full list length is passed as the length to decode.
        decodeData.decodeDeviceData(data, data.size(), isNrt);
    }

    /**
     * Device timestamps are local time, so the UTC seconds are shifted by the zone offset before
     * being written as 8 hex digits. The decoder must undo that shift, which the utc asserts
     * check.
     */
    private static String time(long utc) {
        return String.format("%08X", utc + TimeUtils.getZoneOffset());
    }

    @Test
    public void decodesHeartRateQuarterHourStepsSleepAndDayTotals() {
        // SaveDataField is static shared state that controls which record types the decoder
        // accepts. Every test that depends on it sets it first.
        Array.deviceSurport.SaveDataField = 0x3F;
        long t = 1700000000L;
        // One buffer holds a heart-rate block, a step block, a sleep block, a day-total block and
        // an end marker. Each sub-record carries its own start time.
        decode("0410 02000702" + time(t) + "4850 09000C06" + time(t) + "05 00640032000A 05000601"
                + time(t) + "03 06000C" + time(t) + "00002710 000004D2 FF0100", true);
        NrtDataTypeModel model = (NrtDataTypeModel) decoded.get(0);
        HeartRateData hr = model.getListHeartRateData().get(1);
        assertEquals(80, hr.getHeartRate());
        // The second heart-rate sample is stamped 600 s after the block's start and returned in
        // milliseconds.
        assertEquals((t + 600) * 1000, hr.getUtc());
        List<PureStepHistoryData> steps = model.getPureStepHistoryDataList();
        assertEquals(3, steps.size());
        assertEquals(50, steps.get(1).getSteps());
        // The second step entry starts 900 s after t, one quarter hour later.
        assertEquals((t + 900) * 1000, steps.get(1).getStartUTC());
        assertEquals(5, steps.get(2).getDurationInMinutes());
        SleepData sleep = model.getListsleep().get(0);
        assertEquals(3, sleep.getSleepdata());
        DaysTotal day = model.getListdaysTotal().get(0);
        // The day-total bytes 00002710 give 10000 steps and 000004D2 give 1234, which is read back
        // as 123 calories.
        assertEquals(10000, day.getTotalStpe());
        assertEquals(123, day.getTotalKcl());
    }

    @Test
    public void heartRateRecordsAreSkippedNotReadAsStepsWithoutHeartRateSupport() {
        // Only bit 0 is set, so heart-rate support is off for this decode.
        Array.deviceSurport.SaveDataField = 0x01;
        decode("0410 02000A04" + time(1700000000L) + "4850 0000 01 FF0100", true);
        NrtDataTypeModel model = (NrtDataTypeModel) decoded.get(0);
        // The unsupported record is skipped by its length and is not misread as steps: both lists
        // stay empty.
        assertEquals(0, model.getListHeartRateData().size());
        assertEquals(0, model.getPureStepHistoryDataList().size());
    }

    @Test
    public void decodesScaleHistoryAfterALiveWeightInOnePacket() {
        long t = 1700000000L;
        // A live-weight record and a history record share one packet. The live one arrives first
        // as a single entity, and the history one as a list.
        decode("0610 010009 1964 01 0000 000000 01 02000E 01" + time(t) + "1770 0000 000000 01 00", false);
        assertEquals(65f, ((ScaleRTEntity) decoded.get(0)).getWeight(), 0);
        ScaleRTEntity history = ((List<ScaleRTEntity>) decoded.get(1)).get(0);
        assertEquals(60f, history.getWeight(), 0);
        assertEquals(t * 1000, history.getWeightUtc());
    }

    @Test
    public void decodesHubPasswordStationSocketIpAndStatus() {
        // The password record's hex is split across two literals, but it concatenates to one
        // record.
        decode("0810 020007 01 70776431323" + "3"
                + " 04000C 04486F6D65 03 03 04 61626364"
                + " 050011 00 01 01 08 31302E302E302E31 04 38303830"
                + " 08001C 08" + FakeBand.hex("10.0.0.2".getBytes()) + "09" + FakeBand.hex("255.0.0.0".getBytes()) + "08" + FakeBand.hex("10.0.0.1".getBytes())
                + " 0A0002 01 00", false);
        // The five hub records come back as five objects in packet order: password, station,
        // socket, IP, status.
        assertEquals("pwd123", decoded.get(0));
        WifiStaInfo sta = (WifiStaInfo) decoded.get(1);
        assertEquals("Home abcd WPA2PSK AES", sta.getSsid() + " " + sta.getPwd() + " " + sta.getAuthMode() + " " + sta.getEncryptionAlgorithm());
        WifiSocketInfo socket = ((GetOrSetWifiSocketInfo) decoded.get(2)).getWifiSocketInfo();
        assertEquals("10.0.0.1:8080 TCP CLIENT", socket.getIpOrDomainName() + ":" + socket.getPort() + " " + socket.getNetworkProtocol() + " " + socket.getNetworkRole());
        assertEquals("10.0.0.2", ((HubIpInfo) decoded.get(3)).getIp());
        assertEquals(WifiStatus.WifiConnectionStatus.CONNECTED, ((WifiStatus) decoded.get(4)).getWifiConnectionStatus());
    }

    /**
     * Joins each frame's hex with single spaces, so a test can see where one frame ends and the
     * next starts; an empty list gives "".
     */
    private static String encoded(List<EncodeDataType> frames) {
        StringBuilder sb = new StringBuilder();
        for (EncodeDataType frame : frames) {
            sb.append(sb.length() == 0 ? "" : " ").append(FakeBand.hex(frame.getBytes()));
        }
        return sb.toString();
    }

    /** Each alarm is its own frame, even though the encoder builds them in one buffer. */
    @Test
    public void encodesControlFrames() {
        BleEncodeData encoder = new BleEncodeData();
        List<Array.UploadSettingAlarmTime> alarms = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Array.UploadSettingAlarmTime alarm = new Array.UploadSettingAlarmTime();
            // Alarm 1 is disabled, and the expected output has just two frames, so the encoder
            // leaves it out.
            alarm.isAvailable = i != 1;
            alarm.alarmSeq = i;
            alarm.alarmTimeHH = 7 + i;
            alarm.alarmTimeMM = 30;
            alarm.alarmTimeE = 0x7F;
            alarms.add(alarm);
        }
        // The replace removes the space inside each header, so the expected frames are
        // 011005010400071E7F and 011005010404091E7F; hours 7 and 9 appear as 07 and 09, and minute
        // 30 as 1E.
        assertEquals("0110050104 00071E7F 0110050104 04091E7F".replace("04 0", "040"),
                encoded(encoder.encodePublicCtrlData(5, alarms)));
        Array.UploadCtrlSwitch switches = new Array.UploadCtrlSwitch();
        switches.MsgSetting = 0x0103;
        assertEquals("01100101020103", encoded(encoder.encodePublicCtrlData(1, switches)));
        // The long value appears as its four big-endian bytes, 65538100, after the 01 length byte.
        assertEquals("011008010465538100", encoded(encoder.encodePublicCtrlData(8, 0x65538100L)));
    }

    @Test
    public void encodesFileFrames() {
        BleEncodeData encoder = new BleEncodeData();
        Array.FileToDeleteInfo file = new Array.FileToDeleteInfo();
        file.fileFlag = 1;
        file.fileNameBytes = "a.fit".getBytes();
        file.fileNameLength = (byte) file.fileNameBytes.length;
        // Two file entries give two separate, identical frames, one per file.
        assertEquals("06100301070105612E666974 06100301070105612E666974",
                encoded(encoder.encodePublicAccessFileData(3, Arrays.asList(file, file))));
        String zone = encoded(encoder.encodePublicAccessFileData(4, null));
        // Hex characters 10 to 12 are the sixth byte of the zone frame, which depends only on the
        // sign of the local zone offset.
        assertEquals(TimeUtils.getZoneOffset() > 0 ? "45" : "57", zone.substring(10, 12));
    }

    @Test
    public void encodesHubFramesAndRefusesInvalidOnes() {
        BleEncodeData encoder = new BleEncodeData();
        // A two-character password yields no frames, so invalid hub input is refused by returning
        // an empty list.
        assertEquals("", encoded(encoder.encodePublicAccessHubData(1, "12")));
        assertEquals("0710020108 0101 313233343536".replace(" ", ""),
                encoded(encoder.encodePublicAccessHubData(2, new GetOrSetHubPwd(false, true, "123456"))));
        WifiStaInfo sta = new WifiStaInfo("Home", "abcd1234", WifiStaInfo.AuthMode.WPA2PSK, WifiStaInfo.EncryptionAlgorithm.AES);
        assertEquals("0710040111 01 04486F6D65 0303 086162636431323334".replace(" ", ""),
                encoded(encoder.encodePublicAccessHubData(4, new GetOrSetWifiStaInfo(GetOrSetWifiStaInfo.Operation.SetWifiStaInfo, sta))));
        WifiSocketInfo socket = new WifiSocketInfo("10.0.0.1", 8080, WifiSocketInfo.NetworkProtocol.UDP, WifiSocketInfo.NetworkRole.CLIENT);
        assertEquals("0710050112 01 01 0201 0831302E302E302E31 0438303830".replace(" ", ""),
                encoded(encoder.encodePublicAccessHubData(5, new GetOrSetWifiSocketInfo(false, false, socket))));
        // The same socket request with its second flag true and port 0 yields no frame at all.
        assertEquals("", encoded(encoder.encodePublicAccessHubData(5, new GetOrSetWifiSocketInfo(false, true,
                new WifiSocketInfo("10.0.0.1", 0, WifiSocketInfo.NetworkProtocol.TCP, WifiSocketInfo.NetworkRole.CLIENT)))));
    }
}
