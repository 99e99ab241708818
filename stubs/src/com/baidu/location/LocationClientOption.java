// Stand-in for the Baidu Location SDK LocationClientOption: how often a LocationClient reports.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    // Milliseconds between reports; under 1000 means one report per start() or requestLocation().
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    // The stand-in always locates by GPS.
    public void setOpenGps(boolean openGps) {
    }
}
