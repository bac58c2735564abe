package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device service, not served): it hands on
 * to the platform's LocationManager (GPS with setOpenGps(true), else the network provider) and passes
 * each fix on unchanged, whatever coordinate type is asked for. As in the SDK, a scan span under
 * 1000 ms means one fix for each start() or requestLocation(); otherwise fixes come every scan span.
 */
public class LocationClient {

    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.scanSpan < 1000) manager.removeUpdates(this);
            BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
            for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public int requestLocation() {
        if (!started) return 1;
        try {
            manager.requestLocationUpdates(option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                    Math.max(option.scanSpan, 1000), 0, platformListener, Looper.getMainLooper());
            return 0;
        } catch (SecurityException | IllegalArgumentException e) {
            return 2;
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(platformListener);
    }
}
