// Stand-in for the BluetoothKit (inuker) SearchRequest: the BLE and classic scan phases a search runs in order.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchRequest {
    private final List<Task> tasks;

    private SearchRequest(List<Task> tasks) {
        this.tasks = Collections.unmodifiableList(new ArrayList<>(tasks));
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public static class Task {
        private final boolean bluetoothLe;
        private final int duration;

        Task(boolean bluetoothLe, int duration) {
            this.bluetoothLe = bluetoothLe;
            this.duration = duration;
        }

        public boolean isBluetoothLe() {
            return bluetoothLe;
        }

        // milliseconds
        public int getDuration() {
            return duration;
        }
    }

    public static class Builder {
        private final List<Task> tasks = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int duration) {
            tasks.add(new Task(true, duration));
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                tasks.add(new Task(true, duration));
            }
            return this;
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            tasks.add(new Task(false, duration));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(tasks);
        }
    }
}
