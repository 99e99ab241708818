// Stand-in for the Baidu Trace SDK LatestPoint: the newest gathered point of an entity.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class LatestPoint {
    private final LatLng location;
    private final long locTime;

    public LatestPoint(LatLng location, long locTime) {
        this.location = location;
        this.locTime = locTime;
    }

    public LatLng getLocation() {
        return location;
    }

    // Unix seconds
    public long getLocTime() {
        return locTime;
    }
}
