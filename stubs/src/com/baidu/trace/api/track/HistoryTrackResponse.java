// Stand-in for the Baidu Trace SDK HistoryTrackResponse: one page of points and the total over all pages.
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int status;
    private final String message;
    private final int total;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int status, String message, int total, List<TrackPoint> trackPoints) {
        this.status = status;
        this.message = message;
        this.total = total;
        this.trackPoints = trackPoints;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
