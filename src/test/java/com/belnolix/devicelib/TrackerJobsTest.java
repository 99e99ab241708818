package com.belnolix.devicelib;

import android.bluetooth.BluetoothAdapter;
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
import com.belnolix.devicelib.tracker.api.TrackerManager;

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
 * Jobs D1-D11: the tracker band through TrackerManager and BleScanner.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerJobsTest {

    private final List<String> events = new ArrayList<>();
    private TrackerManager manager;
    private FakeBand band;

    @Before
    public void setUp() throws Exception {
        FakeBand.setUp();
        manager = TrackerManager.getInstance();
        band = new FakeBand("C0:00:00:00:00:01", "HW12ABCDEFG");
    }

    private void connect() {
        manager.setProtocolType(1);
        manager.connectDevice(band.baseDevice(DeviceType.Tracker));
        band.connect();
    }

    /** D1 */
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
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        FakeBand.idle();
        assertFalse(manager.connectDevice(band.baseDevice(DeviceType.Tracker)));
        assertEquals("[switched false, request on]", events.toString());
    }

    /** D2 */
    @Test
    public void scansByNamePrefixWithRssi() {
        FakeBand other = new FakeBand("C0:00:00:00:00:02", "Phone");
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
        scanner.addNameFilter(DeviceType.Tracker, new String[]{"MOVE", "HW"});
        scanner.startScan(callBack);
        scanner.stopScan();
        BleScanner missing = new BleScanner();
        missing.addNameFilter(DeviceType.Tracker, new String[]{"PE841B"});
        missing.startScan(callBack);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        missing.stopScan();
        assertEquals("[HW12ABCDEFG -55, none]", events.toString());
    }

    /** D3 */
    @Test
    public void connectsWritesNotifiesAndDisconnects() {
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
        assertEquals(5, manager.getConnectState());
        assertTrue(manager.isOpenChannel("ID_FD00_FD19"));
        assertFalse(manager.isOpenChannel("ID_FC00_FC21"));
        DeviceUUID fc21 = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb");
        assertEquals(0, manager.notifyByUUID(fc21, true));
        FakeBand.idle();
        assertTrue(manager.isOpenChannel("ID_FC00_FC21"));
        assertTrue(manager.writeData(fc21, new byte[]{1, 2}));
        assertEquals("fc21:0102", band.writes.get(band.writes.size() - 1));
        assertEquals(band.mac, manager.getDeviceAddress());
        manager.disconnect(false);
        assertFalse(manager.isOpenChannel("ID_FD00_FD19"));
        assertEquals("[2, 3, 4, write true, 5, 1, 0]", events.toString());
    }

    /** D4 */
    @Test
    public void reportsTransportVersionAndAsksForSupport() {
        manager.registerGetDeviceVersionCallback(new GetDeviceVersionCallback() {
            @Override
            public void onGetDeviceVersion(int version) {
                events.add("version " + version);
            }
        });
        connect();
        band.send("051001000103");
        assertEquals("[version 3]", events.toString());
        assertEquals("0310010200020200", band.sent());
    }
}
