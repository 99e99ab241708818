// Stand-in for the Baidu Trace SDK LBSTraceClient: gathers GPS fixes from LocationManager, keeps them per entity and answers the track queries from them.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TraceLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LBSTraceClient {
    private static final String SUCCESS = "成功";
    // 已在采集 / 未在采集
    private static final int GATHER_ALREADY_STARTED = 12003;
    private static final int GATHER_NOT_STARTED = 13003;
    // no fix yet, or no point for the entity
    private static final int NO_LOCATION = 1;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // gathered points per entity name, oldest first
    private final Map<String, List<TrackPoint>> tracks = new HashMap<>();
    private OnTraceListener traceListener;
    private Trace trace;
    private boolean gathering;
    private boolean realTimeLoc;
    private boolean listening;
    private Location lastFix;
    private long lastFixTime;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastFix = location;
            lastFixTime = System.currentTimeMillis();
            if (gathering) {
                record(location, lastFixTime);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LBSTraceClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnTraceListener(OnTraceListener listener) {
        traceListener = listener;
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        this.trace = trace;
        setListener(listener);
        // No service is contacted: this stub always reports status 0 with the success message,
        // whereas the real client's result depends on reaching the trace service.
        handler.post(new TraceCallback(TraceCallback.START_TRACE, 0));
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        gathering = false;
        this.trace = null;
        updateListening();
        setListener(listener);
        handler.post(new TraceCallback(TraceCallback.STOP_TRACE, 0));
    }

    public void startGather(OnTraceListener listener) {
        setListener(listener);
        int status = gathering ? GATHER_ALREADY_STARTED : 0;
        Location now = gathering ? null : lastKnown();
        if (now != null) {
            // gathering begins with where the phone is now as the newest point
            record(now, System.currentTimeMillis());
        }
        gathering = true;
        updateListening();
        handler.post(new TraceCallback(TraceCallback.START_GATHER, status));
    }

    public void stopGather(OnTraceListener listener) {
        setListener(listener);
        int status = gathering ? 0 : GATHER_NOT_STARTED;
        gathering = false;
        updateListening();
        handler.post(new TraceCallback(TraceCallback.STOP_GATHER, status));
    }

    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        realTimeLoc = true;
        updateListening();
        if (lastFix == null) {
            lastFix = lastKnown();
            lastFixTime = lastFix == null ? 0 : lastFix.getTime();
        }
        final TraceLocation location = lastFix == null ? new TraceLocation(NO_LOCATION, 0, 0, "")
                : new TraceLocation(0, lastFix.getLatitude(), lastFix.getLongitude(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(lastFixTime)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stopRealTimeLoc() {
        realTimeLoc = false;
        updateListening();
    }

    public void queryLatestPoint(LatestPointRequest request, final OnTrackListener listener) {
        // Only the entity name picks the track; this stub ignores the request's service id, unlike
        // the real service, which looks entities up within that service.
        List<TrackPoint> points = filter(tracks.get(request.getEntityName()), request.getProcessOption(), 0, Long.MAX_VALUE);
        TrackPoint last = points.isEmpty() ? null : points.get(points.size() - 1);
        final LatestPointResponse response = last == null ? new LatestPointResponse(NO_LOCATION, null)
                : new LatestPointResponse(0, new LatestPoint(last.getLocation(), last.getLocTime()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLatestPointCallback(response);
            }
        });
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        // As above, the service id is ignored; paging is done locally over the filtered list,
        // which keeps the order in which points were recorded.
        List<TrackPoint> points = filter(tracks.get(request.getEntityName()),
                request.isProcessed() ? request.getProcessOption() : null, request.getStartTime(), request.getEndTime());
        int from = Math.min(points.size(), (request.getPageIndex() - 1) * request.getPageSize());
        int to = Math.min(points.size(), from + request.getPageSize());
        final HistoryTrackResponse response = new HistoryTrackResponse(0, SUCCESS, points.size(),
                new ArrayList<>(points.subList(from, to)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(response);
            }
        });
    }

    // The entity's points between the two times (Unix seconds), without those less accurate than the denoise radius.
    private List<TrackPoint> filter(List<TrackPoint> points, ProcessOption option, long startTime, long endTime) {
        List<TrackPoint> result = new ArrayList<>();
        if (points == null) {
            return result;
        }
        boolean denoise = option != null && option.isNeedDenoise() && option.getRadiusThreshold() > 0;
        for (TrackPoint point : points) {
            if (point.getLocTime() >= startTime && point.getLocTime() <= endTime
                    && !(denoise && point.getRadius() > option.getRadiusThreshold())) {
                result.add(point);
            }
        }
        return result;
    }

    // The fix the phone last knew; null without one or without the location permission.
    private Location lastKnown() {
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private void record(Location location, long time) {
        if (trace == null) {
            return;
        }
        List<TrackPoint> points = tracks.get(trace.getEntityName());
        if (points == null) {
            points = new ArrayList<>();
            tracks.put(trace.getEntityName(), points);
        }
        points.add(new TrackPoint(new LatLng(location.getLatitude(), location.getLongitude()),
                time / 1000, location.getAccuracy()));
    }

    private void setListener(OnTraceListener listener) {
        if (listener != null) {
            traceListener = listener;
        }
    }

    // GPS is listened to while gathering or while real-time locations are asked for.
    private void updateListening() {
        boolean wanted = gathering || realTimeLoc;
        if (wanted && !listening) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException e) {
                listening = false;
            }
        } else if (!wanted && listening) {
            locationManager.removeUpdates(gpsListener);
            listening = false;
        }
    }

    // Delivered to the listener set when it runs, so a listener removed in the meantime gets nothing.
    private class TraceCallback implements Runnable {
        static final int START_TRACE = 0, STOP_TRACE = 1, START_GATHER = 2, STOP_GATHER = 3;
        private final int type;
        private final int status;

        TraceCallback(int type, int status) {
            this.type = type;
            this.status = status;
        }

        @Override
        public void run() {
            OnTraceListener listener = traceListener;
            if (listener == null) {
                return;
            }
            switch (type) {
                case START_TRACE:
                    listener.onStartTraceCallback(status, SUCCESS);
                    break;
                case STOP_TRACE:
                    listener.onStopTraceCallback(status, SUCCESS);
                    break;
                case START_GATHER:
                    listener.onStartGatherCallback(status, status == 0 ? SUCCESS : "已在采集");
                    break;
                case STOP_GATHER:
                    listener.onStopGatherCallback(status, status == 0 ? SUCCESS : "未在采集");
                    break;
            }
        }
    }
}
