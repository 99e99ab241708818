/*
 * Mutable bean holding one run's results: time, calories, distance, steps, speed and heart rate.
 * Every value is a String, so callers store text ready to show and must parse it back for any
 * arithmetic.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class RunResultEntity implements Serializable {
    private String times;
    private String calories;
    private String distance;
    private String steps;
    private String speed;
    /**
     * An unset field stays null, not an empty string, so display code reading it before a setter
     * runs gets null.
     */
    private String heartRate;

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }
}
