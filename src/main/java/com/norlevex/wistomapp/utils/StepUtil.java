package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts steps and reports each one to the current listener. Uses the step-detector sensor; on
 * devices without one, peaks of the acceleration magnitude are counted instead.
 */
public class StepUtil implements SensorEventListener {
    // An acceleration peak above this (m/s^2), at least 250 ms after the previous step, is a step.
    private static final float PEAK_THRESHOLD = 11.5f;
    private static final long MIN_STEP_INTERVAL_NS = 250_000_000L;

    private static StepUtil ins;
    private StepListener stepListener;
    private int steps;
    private boolean aboveThreshold;
    private long lastStepTime;

    public interface StepListener {
        void get_step(int step);
    }

    private StepUtil(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (detector == null) {
            detector = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (detector != null) {
            sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static synchronized StepUtil getIns(Context context) {
        if (ins == null) {
            ins = new StepUtil(context.getApplicationContext());
        }
        return ins;
    }

    /**
     * Sets the listener that gets every following step; the argument is the count since start.
     */
    public void _get_step(StepListener listener) {
        this.stepListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            onStep();
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean above = Math.sqrt(x * x + y * y + z * z) > PEAK_THRESHOLD;
        if (above && !aboveThreshold && event.timestamp - lastStepTime >= MIN_STEP_INTERVAL_NS) {
            lastStepTime = event.timestamp;
            onStep();
        }
        aboveThreshold = above;
    }

    private void onStep() {
        steps++;
        if (stepListener != null) {
            stepListener.get_step(steps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
