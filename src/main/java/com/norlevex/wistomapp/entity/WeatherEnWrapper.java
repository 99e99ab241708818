/*
 * Wraps the weather reply that getLocalWeather gets from the app server: an error code and one
 * entity holding a numeric temperature plus weather and air-quality text.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class WeatherEnWrapper implements Serializable {
    private int errCode;
    private WeatherEnEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public WeatherEnEntity getObj() {
        return obj;
    }

    public class WeatherEnEntity implements Serializable {
        /**
         * A double here, whereas WeatherWrapper keeps its temperature as text.
         */
        private double temperature;
        private String weather;
        private String quality;

        public double getTemperature() {
            return temperature;
        }

        public String getWeather() {
            return weather;
        }

        public String getQuality() {
            return quality;
        }
    }
}
