/*
 * Models the reply of checkLocalWeather from the separate weather service: a string status and a
 * result giving city, temperature and weather text, plus an Aqi block with index, quality label
 * and PM2.5.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

/**
 * Reply of the weather service: status "0" is OK.
 */
public class WeatherWrapper implements Serializable {
    private String status;
    private ResultInfo result;

    public String getStatus() {
        return status;
    }

    public ResultInfo getResult() {
        return result;
    }

    public class ResultInfo implements Serializable {
        private String city;
        /**
         * Temperature arrives as text, unlike the double in WeatherEnWrapper, so callers must
         * parse it themselves and handle text that is not a number.
         */
        private String temp;
        private String weather;
        private Aqi aqi;

        public String getCity() {
            return city;
        }

        public String getTemp() {
            return temp;
        }

        public String getWeather() {
            return weather;
        }

        public Aqi getAqi() {
            return aqi;
        }
    }

    public class Aqi implements Serializable {
        private String aqi;
        private String quality;
        private String pm2_5;

        public String getAqi() {
            return aqi;
        }

        public String getQuality() {
            return quality;
        }

        public String getPm2_5() {
            return pm2_5;
        }
    }
}
