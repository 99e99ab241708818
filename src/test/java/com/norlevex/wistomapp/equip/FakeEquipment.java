package com.norlevex.wistomapp.equip;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.utils.CRC16Check;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a piece of smart equipment on Robolectric's Bluetooth shadows: a 6e40 UART service, a reply to login (0x43)
 * and start (0x41), live counts and history records, every frame built with CRC16Check. Each frame the app writes is
 * checked against its CRC and kept by its command byte.
 */
public class FakeEquipment {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    final String mac;
    /** Commands the app wrote, "43", "41", ...; a frame whose CRC is wrong is kept as "BAD". */
    public final List<String> commands = new ArrayList<>();
    /** Data of the clock setting (0x47). */
    String clock;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;

    public FakeEquipment(String mac) {
        this.mac = mac;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                attach(g);
            }
        });
    }

    private void attach(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        sg.allowCharacteristicNotification(tx);
        sg.addDiscoverableService(service);
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                received(hex(c.getValue()));
            }
        });
    }

    /** The link comes up; the app discovers the service, subscribes and logs in. */
    public void connect() {
        shadowOf(gatt).notifyConnection(mac);
        AppHost.idle();
    }

    /** The link drops, as when the user walks out of range. */
    void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
        AppHost.idle();
    }

    private void received(String frame) {
        String cmd = frame.substring(6, 8), data = frame.substring(8, frame.length() - 4);
        commands.add(frame.equals(CRC16Check.getSendData(cmd, data)) ? cmd : "BAD");
        if (cmd.equals("47")) clock = data;
        // the reply comes through the app's own queue, after the write that asked for it
        if (cmd.equals("43") || cmd.equals("41")) notify(CRC16Check.getSendData(cmd, cmd + "00"));
    }

    /** A live packet: the count since this connection began, heart rate, and seconds. */
    public void live(int count, int heartRate, int seconds) {
        send(CRC16Check.getSendData("41", String.format("01%04X0000%02X%04X", count, heartRate, seconds)));
    }

    /** A history record: its key, the time as ssmmHHddMM + weekday + yy, and the seconds used. */
    void history(int key, String time, int seconds) {
        send(CRC16Check.getSendData("46", String.format("%04X%s%04X", key, time, seconds)));
    }

    void historyEnd() {
        send(CRC16Check.getSendData("46", "FFFFFFFFFFFFFFFFFFFFFF"));
    }

    void send(String frame) {
        notify(frame);
        AppHost.idle();
    }

    private void notify(String frame) {
        byte[] b = new byte[frame.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
        tx.setValue(b);
        app.onCharacteristicChanged(gatt, tx);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }
}
