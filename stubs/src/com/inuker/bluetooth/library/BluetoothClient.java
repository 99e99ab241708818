// Stand-in for the BluetoothKit (inuker) BluetoothClient: search, connect, write and notify over Android's BluetoothLeScanner and BluetoothGatt; callbacks on the main thread.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.REQUEST_TIMEDOUT;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

/**
 * Runs device search, GATT connection with retries and service discovery, and a one-at-a-time
 * write and notify queue for each device, all directly over the Android Bluetooth classes, with
 * every callback handed to the main thread. In this stub refreshCache does nothing, whereas
 * BluetoothKit's refreshCache asks the device's BluetoothGatt to reload its cached services
 * through the hidden refresh method.
 */
public class BluetoothClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // a request whose GATT callback has not come by then is answered as timed out
    private static final int REQUEST_TIMEOUT = 10000;
    // Request.start(): a GATT callback will finish the request
    private static final int PENDING = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private Search search;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            statusListeners.put(mac, listeners);
        }
        listeners.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            connection = new Connection(mac);
            connections.put(mac, connection);
        }
        connection.connect(options, response);
    }

    public void disconnect(String mac) {
        Connection connection = connections.remove(mac);
        if (connection != null) {
            connection.close();
        }
    }

    // Drops the requests still waiting; type 0 means all kinds.
    public void clearRequest(String mac, int type) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            // The type argument is never read, so every waiting request is dropped whatever type
            // is passed; BluetoothKit's clearRequest drops only the requests of the given kind and
            // clears them all only when the type is 0.
            connection.queue.clear();
        }
    }

    // The GATT cache belongs to the connection, which disconnect() has already closed.
    public void refreshCache(String mac) {
    }

    public void write(String mac, final UUID service, final UUID character, final byte[] value, final BleWriteResponse response) {
        enqueue(mac, new Request() {
            @Override
            int start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic ch = find(gatt, service, character);
                if (ch == null) {
                    return REQUEST_FAILED;
                }
                int props = ch.getProperties();
                ch.setWriteType((props & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                        && (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                        ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                ch.setValue(value);
                return gatt.writeCharacteristic(ch) ? PENDING : REQUEST_FAILED;
            }

            @Override
            void respond(int code) {
                response.onResponse(code);
            }
        });
    }

    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        enqueue(mac, new Request() {
            @Override
            int start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic ch = find(gatt, service, character);
                if (ch == null) {
                    return REQUEST_FAILED;
                }
                connections.get(mac).notifyResponses.put(key(service, character), response);
                if (!gatt.setCharacteristicNotification(ch, true)) {
                    return REQUEST_FAILED;
                }
                BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    return REQUEST_SUCCESS;
                }
                descriptor.setValue((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return gatt.writeDescriptor(descriptor) ? PENDING : REQUEST_FAILED;
            }

            @Override
            void respond(int code) {
                response.onResponse(code);
            }
        });
    }

    // The phases run one after another; onSearchStopped comes when the last one ends.
    public void search(SearchRequest request, SearchResponse response) {
        if (search != null) {
            search.cancel();
        }
        search = new Search(request.getTasks(), response);
        search.next();
    }

    public void stopSearch() {
        if (search != null) {
            search.cancel();
            search = null;
        }
    }

    private void enqueue(String mac, final Request request) {
        Connection connection = connections.get(mac);
        if (connection == null || connection.profile == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.respond(REQUEST_FAILED);
                }
            });
            return;
        }
        connection.queue.add(request);
        connection.next();
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID service, UUID character) {
        BluetoothGattService gattService = gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(character);
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private void notifyStatus(final String mac, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> listeners = statusListeners.get(mac);
                if (listeners != null) {
                    for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                        listener.onConnectStatusChanged(mac, status);
                    }
                }
            }
        });
    }

    private abstract static class Request {
        // REQUEST_SUCCESS or REQUEST_FAILED when done at once, PENDING when a GATT callback will tell
        abstract int start(BluetoothGatt gatt);

        abstract void respond(int code);
    }

    // One device's GATT link. Every GATT callback is handled on the main thread, one request at a time.
    private class Connection extends BluetoothGattCallback {
        private final String mac;
        final Queue<Request> queue = new ArrayDeque<>();
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
        private BluetoothGatt gatt;
        private BleConnectOptions options;
        private BleConnectResponse response;
        private int connectAttempts;
        private int discoverAttempts;
        BleGattProfile profile;
        private Request current;

        private final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                connectFailed();
            }
        };
        private final Runnable discoverTimeout = new Runnable() {
            @Override
            public void run() {
                discover();
            }
        };
        private final Runnable requestTimeout = new Runnable() {
            @Override
            public void run() {
                finishCurrent(REQUEST_TIMEDOUT);
            }
        };

        Connection(String mac) {
            this.mac = mac;
        }

        void connect(BleConnectOptions options, final BleConnectResponse response) {
            if (profile != null) {
                final BleGattProfile connected = profile;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(REQUEST_SUCCESS, connected);
                    }
                });
                return;
            }
            this.options = options;
            this.response = response;
            connectAttempts = 0;
            if (gatt == null) {
                open();
            }
        }

        private void open() {
            connectAttempts++;
            BluetoothAdapter adapter = adapter();
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                handler.post(connectTimeout);
                return;
            }
            gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, this);
            handler.postDelayed(connectTimeout, options.getConnectTimeout());
        }

        private void connectFailed() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            closeGatt();
            if (connectAttempts <= options.getConnectRetry()) {
                open();
            } else if (response != null) {
                BleConnectResponse failed = response;
                response = null;
                connections.remove(mac);
                failed.onResponse(REQUEST_FAILED, null);
            }
        }

        private void discover() {
            if (++discoverAttempts > options.getServiceDiscoverRetry() + 1) {
                discoverAttempts = 0;
                connectFailed();
                return;
            }
            if (gatt.discoverServices()) {
                handler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            } else {
                handler.post(discoverTimeout);
            }
        }

        private void discovered() {
            handler.removeCallbacks(discoverTimeout);
            List<BleGattService> services = new ArrayList<>();
            for (BluetoothGattService service : gatt.getServices()) {
                List<BleGattCharacter> characters = new ArrayList<>();
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    characters.add(new BleGattCharacter(ch.getUuid(), ch.getProperties()));
                }
                services.add(new BleGattService(service.getUuid(), characters));
            }
            profile = new BleGattProfile(services);
            BleConnectResponse connected = response;
            response = null;
            if (connected != null) {
                connected.onResponse(REQUEST_SUCCESS, profile);
            }
            notifyStatus(mac, STATUS_CONNECTED);
            next();
        }

        private void disconnected() {
            boolean wasConnected = profile != null;
            closeGatt();
            if (wasConnected) {
                notifyStatus(mac, STATUS_DISCONNECTED);
            } else {
                connectFailed();
            }
        }

        void next() {
            while (current == null && profile != null && !queue.isEmpty()) {
                Request request = queue.poll();
                int code = request.start(gatt);
                if (code == PENDING) {
                    current = request;
                    handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
                } else {
                    request.respond(code);
                }
            }
        }

        private void finishCurrent(int code) {
            handler.removeCallbacks(requestTimeout);
            Request request = current;
            current = null;
            if (request != null) {
                request.respond(code);
            }
            next();
        }

        void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            boolean wasConnected = profile != null;
            response = null;
            closeGatt();
            if (wasConnected) {
                notifyStatus(mac, STATUS_DISCONNECTED);
            }
        }

        private void closeGatt() {
            handler.removeCallbacks(requestTimeout);
            queue.clear();
            current = null;
            notifyResponses.clear();
            profile = null;
            if (gatt != null) {
                BluetoothGatt old = gatt;
                gatt = null;
                old.disconnect();
                old.close();
            }
        }

        // The callbacks below may come on a binder thread; each is handed to the main thread,
        // where a callback from a GATT already closed is dropped.
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        handler.removeCallbacks(connectTimeout);
                        discoverAttempts = 0;
                        discover();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        disconnected();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || profile != null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        discovered();
                    } else {
                        handler.removeCallbacks(discoverTimeout);
                        discover();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            finishFromCallback(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            finishFromCallback(g, status);
        }

        private void finishFromCallback(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        finishCurrent(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic ch) {
            final UUID service = ch.getService().getUuid();
            final UUID character = ch.getUuid();
            final byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyResponse listener = g == gatt ? notifyResponses.get(key(service, character)) : null;
                    if (listener != null) {
                        listener.onNotify(service, character, value);
                    }
                }
            });
        }
    }

    // One search: its phases, each a BLE scan or a classic discovery of a set length.
    private class Search extends ScanCallback implements Runnable {
        private final List<SearchRequest.Task> tasks;
        private final SearchResponse response;
        private int index = -1;
        private BluetoothLeScanner scanner;
        private BroadcastReceiver receiver;

        Search(List<SearchRequest.Task> tasks, SearchResponse response) {
            this.tasks = tasks;
            this.response = response;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Search.this.response.onSearchStarted();
                }
            });
        }

        // Starts the next phase, or ends the search after the last.
        void next() {
            stopPhase();
            if (++index >= tasks.size()) {
                search = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onSearchStopped();
                    }
                });
                return;
            }
            SearchRequest.Task task = tasks.get(index);
            BluetoothAdapter adapter = adapter();
            if (adapter != null && adapter.isEnabled()) {
                if (task.isBluetoothLe()) {
                    scanner = adapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.startScan(this);
                    }
                } else {
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context c, Intent intent) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                            found(name != null ? name : device.getName(), device.getAddress(),
                                    intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                        }
                    };
                    context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                    adapter.startDiscovery();
                }
            }
            handler.postDelayed(this, task.getDuration());
        }

        @Override
        public void run() {
            next();
        }

        void cancel() {
            handler.removeCallbacks(this);
            stopPhase();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    response.onSearchCanceled();
                }
            });
        }

        private void stopPhase() {
            if (scanner != null) {
                scanner.stopScan(this);
                scanner = null;
            }
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
                BluetoothAdapter adapter = adapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
            found(name != null ? name : device.getName(), device.getAddress(), result.getRssi());
        }

        private void found(String name, String address, int rssi) {
            final SearchResult result = new SearchResult(name, address, rssi);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (search == Search.this) {
                        response.onDeviceFounded(result);
                    }
                }
            });
        }
    }
}
