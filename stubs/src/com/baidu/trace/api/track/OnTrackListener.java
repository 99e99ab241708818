// Stand-in for the Baidu Trace SDK OnTrackListener: receives track query results.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {

    public void onLatestPointCallback(LatestPointResponse response) {
    }

    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }

    public void onDistanceCallback(DistanceResponse response) {
    }
}
