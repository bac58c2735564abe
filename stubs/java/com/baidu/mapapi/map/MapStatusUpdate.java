package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre, zoom, or both; a change to
 * bounds centres on them and takes the largest zoom at which they fit the map view.
 */
public final class MapStatusUpdate {

    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus status, int width, int height) {
        if (bounds != null) {
            LatLng centre = bounds.getCenter();
            double metres = Math.max(BaiduMap.metres(bounds.southwest, new LatLng(bounds.southwest.latitude, bounds.northeast.longitude)) / Math.max(width, 1),
                    BaiduMap.metres(bounds.southwest, new LatLng(bounds.northeast.latitude, bounds.southwest.longitude)) / Math.max(height, 1));
            float fit = (float) Math.floor(Math.log(BaiduMap.metresPerPixelAtZoomZero(centre) / Math.max(metres, 0.01)) / Math.log(2));
            return new MapStatus(centre, Math.max(3, Math.min(21, fit)));
        }
        return new MapStatus(target != null ? target : status.target, zoom != null ? zoom : status.zoom);
    }
}
