// Stand-in for the BluetoothKit (inuker) SearchResult: a device found by a search.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;
    public int rssi;

    public SearchResult(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
