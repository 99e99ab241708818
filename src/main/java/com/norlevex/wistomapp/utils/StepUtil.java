package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts steps and reports each one to the current listener. Uses the step-detector sensor.
 */
public class StepUtil implements SensorEventListener {
    private static StepUtil ins;
    private StepListener stepListener;
    private int steps;

    public interface StepListener {
        void get_step(int step);
    }

    private StepUtil(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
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
        steps++;
        if (stepListener != null) {
            stepListener.get_step(steps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
