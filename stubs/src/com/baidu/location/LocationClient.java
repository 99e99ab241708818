// Stand-in for the Baidu Location SDK LocationClient: positions from LocationManager's GPS provider, one-shot or continuous.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    // a one-shot report is waiting for the next fix
    private boolean requested;
    private BDLocation last;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            last = new BDLocation(location, System.currentTimeMillis());
            if (option.scanSpan >= 1000 || requested) {
                requested = false;
                report(last);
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

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Math.max(1000, option.scanSpan), 0, gpsListener, Looper.getMainLooper());
            started = true;
            requestLocation();
        } catch (SecurityException e) {
            started = false;
        }
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
        started = false;
        requested = false;
    }

    public boolean isStarted() {
        return started;
    }

    // Reports the newest fix at once if there is one, else the next fix; 0 when asked, 1 when not started.
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (last == null) {
            try {
                Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (known != null) {
                    last = new BDLocation(known, known.getTime());
                }
            } catch (SecurityException e) {
                last = null;
            }
        }
        if (last != null) {
            report(last);
        } else {
            requested = true;
        }
        return 0;
    }

    private void report(final BDLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
