/*
 * Drives one BLE link through Android's BluetoothGatt. connect reports state 2. The GATT callback
 * then reports 3, starts service discovery, reports 4, and queues descriptor writes that enable
 * the notify channels. When that queue drains, the controller reports onEnableWriteToDevice and,
 * if every write succeeded, state 5. Each GATT callback is reposted to the main looper and ignored
 * unless it comes from the current gatt, so events from a released link are dropped. openChannels,
 * notifyQueue and the two batch flags are shared by notifyByUUID, nextNotify and
 * onDescriptorWrite, and releaseGatt resets them.
 */
package com.belnolix.devicelib.base.control.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙连接控制器：基于系统 BluetoothGatt 连接设备、打开通知通道、读写数据。
 * GATT 回调来自 binder 线程，统一转到主线程处理，协议栈只在主线程运行。
 */
public class BleController implements ControllerOperation, CheckSystemBleCallback {

    private static final String TAG = "BleController";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_DISCONNECTING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_SERVICES_DISCOVERED = 4;
    public static final int STATE_CHANNEL_OPEN = 5;
    /**
     * startNotify writes ENABLE or DISABLE to this descriptor to switch notifications on the
     * device side. A characteristic lacking it counts as a failed request.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleDevice bleDevice;
    private CheckSystemBleCallback checkSystemBleCallback;
    private DeviceStateChangeCallback stateChangeCallback;
    private DataChangeCallBack dataChangeCallBack;
    /**
     * Every posted GATT callback runs on the main thread through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private String address;
    /**
     * Last value passed to setState, which is what getConnectState returns.
     */
    private int connectState = STATE_DISCONNECTED;
    /**
     * Keys in bleDevice's UUID map that are enabled after service discovery; keys missing from the
     * map are skipped.
     */
    private String[] notifyKeys;
    /** 已打开通知的特征 */
    private Set<UUID> openChannels = new HashSet<>();
    /** 通知开关请求，描述符一次只能写一个，写完再处理下一个 */
    private LinkedList<NotifyRequest> notifyQueue = new LinkedList<>();
    /**
     * True from service discovery until the queue drains. It lets nextNotify tell the end of the
     * discovery batch, which is reported, from a later notifyByUUID request, which is not.
     */
    private boolean openingChannels;
    /**
     * Set to true when each batch starts, and cleared by any request that cannot start or whose
     * descriptor write fails.
     */
    private boolean allChannelsOpened;

    public BleController(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
        // Registers with FitBleKit so the system switch reaches onBleSwitchedBySystem below.
        FitBleKit.addBleSwitchCallback(this);
    }

    public void setCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        this.checkSystemBleCallback = checkSystemBleCallback;
    }

    public void setStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        this.stateChangeCallback = stateChangeCallback;
    }

    public void setDataChangeCallBack(DataChangeCallBack dataChangeCallBack) {
        this.dataChangeCallBack = dataChangeCallBack;
    }

    /**
     * Connects to mac and, once its services are found, opens the notify channels of notifyKeys.
     * With Bluetooth off it asks the app to switch it on and returns false.
     */
    public boolean connect(String mac, String[] notifyKeys) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Covers both a device without Bluetooth (null adapter) and Bluetooth switched off. In
        // either case connectState is left unchanged.
        if (adapter == null || !adapter.isEnabled()) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "蓝牙未打开，无法连接");
            if (checkSystemBleCallback != null) {
                checkSystemBleCallback.onRequestSwitchOnBle();
            }
            return false;
        }
        // Closes any earlier link and clears its channel state first, so late callbacks from the
        // old gatt fail the g != gatt check.
        releaseGatt();
        this.address = mac;
        this.notifyKeys = notifyKeys;
        // State 2 is reported before connectGatt. When connect runs on the main thread, posted
        // callbacks also cannot run before gatt is assigned here.
        setState(STATE_CONNECTING);
        // autoConnect false requests a direct connection attempt.
        gatt = adapter.getRemoteDevice(mac).connectGatt(FitBleKit.getContext(), false, gattCallback);
        // True only means the system returned a gatt object; the link is confirmed later by state
        // 3.
        return gatt != null;
    }

    @Override
    public boolean disconnect(boolean isByManual) {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "断开连接 isByManual==" + isByManual);
        if (gatt == null) {
            return false;
        }
        // Reports 1 and then 0 synchronously. isByManual is only logged.
        setState(STATE_DISCONNECTING);
        releaseGatt();
        setState(STATE_DISCONNECTED);
        return true;
    }

    /**
     * Disconnects like disconnect and also forgets the device address.
     */
    public boolean closeDevice() {
        // The address is cleared after disconnect, so its state callbacks still carry the address.
        // The address is cleared even when disconnect returns false.
        boolean closed = disconnect(true);
        address = null;
        return closed;
    }

    /**
     * Clears the system's cached services of the device through the hidden BluetoothGatt.refresh.
     */
    public boolean refreshDeviceCache() {
        if (gatt == null) {
            return false;
        }
        try {
            // Any failure, whether the method is missing, the invoke throws, or the result cannot
            // be unboxed, ends in the catch and returns false.
            return (Boolean) gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "刷新缓存失败 " + e);
            return false;
        }
    }

    @Override
    public String getDeviceAddress() {
        return address;
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * @param uuidKey key of the device's UUID map
     * @return whether notifications of that characteristic are on
     */
    public boolean isOpenChannel(String uuidKey) {
        DeviceUUID deviceUUID = bleDevice.getUUIDMap().get(uuidKey);
        // A characteristic enters openChannels only after a successful enable write, and leaves it
        // after a successful disable write or releaseGatt.
        return deviceUUID != null && openChannels.contains(deviceUUID.getCharacteristicUuid());
    }

    @Override
    public int notifyByUUID(DeviceUUID deviceUUID, boolean isEnable) {
        if (findCharacteristic(deviceUUID) == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "通道不存在 " + deviceUUID.getCharacteristicUuid());
            return -1;
        }
        // Only an empty queue starts the request at once; otherwise a write is in flight and its
        // onDescriptorWrite calls nextNotify. For example, with two quick calls the first starts
        // and the second waits. A return of 0 means queued, not written.
        notifyQueue.add(new NotifyRequest(deviceUUID, isEnable));
        if (notifyQueue.size() == 1) {
            nextNotify();
        }
        return 0;
    }

    /**
     * Writes data to the characteristic at once; false when the link is down or the system refuses
     * the write, for example while an earlier write is still pending.
     */
    public boolean writeData(DeviceUUID deviceUUID, byte[] data) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(deviceUUID);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        // Unlike descriptor writes, characteristic writes are not queued.
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Bluetooth switched by the system. Switching off drops the link, which the system does not
     * always report through the GATT callback.
     */
    @Override
    public void onBleSwitchedBySystem(boolean isOpen) {
        // Only switching off acts here; switching on does not reconnect.
        if (!isOpen && gatt != null) {
            releaseGatt();
            setState(STATE_DISCONNECTED);
        }
        if (checkSystemBleCallback != null) {
            checkSystemBleCallback.onBleSwitchedBySystem(isOpen);
        }
    }

    @Override
    public void onRequestSwitchOnBle() {
        if (checkSystemBleCallback != null) {
            checkSystemBleCallback.onRequestSwitchOnBle();
        }
    }

    private void setState(int state) {
        connectState = state;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "连接状态==" + state + " " + address);
        if (stateChangeCallback != null) {
            // Listeners are called synchronously, with whatever address is current at that moment.
            stateChangeCallback.onStateChange(address, state);
        }
    }

    /**
     * Does not change connectState; each caller reports its own state afterwards.
     */
    private void releaseGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        openChannels.clear();
        notifyQueue.clear();
        // Setting this to false means a batch cut short by release never reports
        // onEnableWriteToDevice.
        openingChannels = false;
    }

    private BluetoothGattCharacteristic findCharacteristic(DeviceUUID deviceUUID) {
        // Null covers no link, a null argument, a missing service and a missing characteristic.
        if (gatt == null || deviceUUID == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(deviceUUID.getServiceUuid());
        return service == null ? null : service.getCharacteristic(deviceUUID.getCharacteristicUuid());
    }

    /**
     * Starts the first queued request that can be made. When the channels opened after service
     * discovery are done, reports whether all of them opened and, if so, state 5.
     */
    private void nextNotify() {
        while (!notifyQueue.isEmpty()) {
            // A started request stays at the head until its onDescriptorWrite. A request that
            // cannot start is dropped and fails the batch, and the loop tries the next one.
            if (startNotify(notifyQueue.peek())) {
                return;
            }
            notifyQueue.poll();
            allChannelsOpened = false;
        }
        // Example: a batch of two where the first lacks the descriptor. The first is dropped and
        // marked failed, the second is written, its write completes, the queue is empty, and false
        // is reported with the state left at 4.
        if (openingChannels) {
            openingChannels = false;
            if (stateChangeCallback != null) {
                stateChangeCallback.onEnableWriteToDevice(address, allChannelsOpened);
            }
            if (allChannelsOpened) {
                setState(STATE_CHANNEL_OPEN);
            }
        }
    }

    private boolean startNotify(NotifyRequest request) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(request.deviceUUID);
        // setCharacteristicNotification only enables local delivery; the descriptor write below
        // tells the device.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, request.isEnable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(request.isEnable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // False when the system refuses the write, for example while another GATT operation is
        // pending.
        return gatt.writeDescriptor(descriptor);
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops callbacks from a gatt that was released or replaced.
                    if (g != gatt) {
                        return;
                    }
                    // status is not read. Intermediate states such as connecting are ignored.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        setState(STATE_CONNECTED);
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        releaseGatt();
                        setState(STATE_DISCONNECTED);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // A discovery failure closes the link fully, in the same way as a drop.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "服务发现失败 status==" + status);
                        releaseGatt();
                        setState(STATE_DISCONNECTED);
                        return;
                    }
                    setState(STATE_SERVICES_DISCOVERED);
                    // The flags are set before queuing. If no key resolves in the map, nextNotify
                    // finds an empty queue and at once reports true and state 5.
                    openingChannels = true;
                    allChannelsOpened = true;
                    for (String key : notifyKeys) {
                        DeviceUUID deviceUUID = bleDevice.getUUIDMap().get(key);
                        if (deviceUUID != null) {
                            notifyQueue.add(new NotifyRequest(deviceUUID, true));
                        }
                    }
                    nextNotify();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty queue means it was cleared by release, so a stray write result is
                    // ignored.
                    if (g != gatt || notifyQueue.isEmpty()) {
                        return;
                    }
                    // The head is the request that finished, because only one descriptor write is
                    // in flight at a time. On failure openChannels stays as it was and the batch
                    // is marked failed.
                    NotifyRequest request = notifyQueue.poll();
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        allChannelsOpened = false;
                    } else if (request.isEnable) {
                        openChannels.add(request.deviceUUID.getCharacteristicUuid());
                    } else {
                        openChannels.remove(request.deviceUUID.getCharacteristicUuid());
                    }
                    nextNotify();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Android 13 and later deliver the value as an argument.
            onDeviceData(g, characteristic.getUuid(), value);
        }

        /**
         * Before API 33 the value is only on the characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onDeviceData(g, characteristic.getUuid(), characteristic.getValue());
        }

        private void onDeviceData(final BluetoothGatt g, final UUID uuid, byte[] value) {
            // Copied on the binder thread, so the posted task sees the bytes as they were when
            // this notification arrived.
            final byte[] data = Arrays.copyOf(value, value.length);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Data arriving after release is dropped, as is data with no listener set.
                    if (g == gatt && dataChangeCallBack != null) {
                        dataChangeCallBack.onDataToApp(data, uuid, address);
                    }
                }
            });
        }
    };

    /**
     * One queued enable or disable request. The head of notifyQueue is the one whose descriptor
     * write is in flight.
     */
    private static class NotifyRequest {
        DeviceUUID deviceUUID;
        boolean isEnable;

        NotifyRequest(DeviceUUID deviceUUID, boolean isEnable) {
            this.deviceUUID = deviceUUID;
            this.isEnable = isEnable;
        }
    }
}
