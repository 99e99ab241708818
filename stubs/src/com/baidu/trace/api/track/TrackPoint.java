// Stand-in for the Baidu Trace SDK TrackPoint: a gathered point, its time in Unix seconds and its accuracy in metres.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {
    private final LatLng location;
    private final long locTime;
    private final double radius;

    public TrackPoint(LatLng location, long locTime, double radius) {
        this.location = location;
        this.locTime = locTime;
        this.radius = radius;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }

    public double getRadius() {
        return radius;
    }
}
