package com.amap.api.maps.model;

/** Stand-in for AMap's camera (see com.amap.api.maps.MapView): the point in the map's centre and the zoom level. */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
