// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager (GPS provider).
// Fixes are passed on as they come, without any coordinate conversion. Without the location permission it
// tries again every scan span until it is granted or the client is stopped.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable listen = new Runnable() {
        @Override
        public void run() {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.w("LocationClient", "no location permission yet, trying again");
                handler.postDelayed(this, option.getScanSpan());
                return;
            }
            // The scan span goes straight through as the minimum GPS interval, so a span of 0 asks
            // for continuous fixes, whereas the real client treats a span under 1000 ms as a
            // request for one fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0, gpsListener, Looper.getMainLooper());
            final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(last);
                    }
                });
            }
        }
    };

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        listen.run();
    }

    public void stop() {
        handler.removeCallbacks(listen);
        locationManager.removeUpdates(gpsListener);
        started = false;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation bdLocation = new BDLocation(location);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
