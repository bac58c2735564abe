package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.MapData;

/**
 * Stand-in for AMap's location client (AMap's SDK needs its own service and server): it hands on to
 * the platform's LocationManager (GPS) and names each fix by the nearest place of the AMap stand-ins'
 * data (MapData). Error codes as AMap's: 12 no location permission, 15 a mock location refused.
 */
public class AMapLocationClient implements LocationListener {

    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(new AMapLocation(12, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        manager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (location.isFromMockProvider() && !option.isMockEnable()) {
            deliver(new AMapLocation(15, "模拟位置"));
            return;
        }
        AMapLocation fix = new AMapLocation(location);
        if (option.isNeedAddress()) {
            MapData.Place place = MapData.nearest(location.getLatitude(), location.getLongitude());
            fix.setAddress(MapData.CITY + "市" + place.address, place.road);
        }
        deliver(fix);
    }

    private void deliver(AMapLocation fix) {
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }
}
