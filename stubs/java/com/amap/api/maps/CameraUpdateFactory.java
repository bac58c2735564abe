package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

/** Stand-in for AMap's camera changes (see MapView); distances in pixels of the Web Mercator map that AMap uses. */
public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((camera, anchor, width, height) -> position);
    }

    /** One level out, about the view's middle. */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate((camera, anchor, width, height) -> {
            float zoom = Math.max(AMap.MIN_ZOOM, camera.zoom - 1);
            double[] target = AMap.pixel(camera.target, camera.zoom);
            double[] middle = AMap.pixel(AMap.latLng(target[0] + width / 2f - anchor.x, target[1] + height / 2f - anchor.y, camera.zoom), zoom);
            return new CameraPosition(AMap.latLng(middle[0] - width / 2f + anchor.x, middle[1] - height / 2f + anchor.y, zoom), zoom);
        });
    }

    public static CameraUpdate scrollBy(final float x, final float y) {
        return new CameraUpdate((camera, anchor, width, height) -> {
            double[] target = AMap.pixel(camera.target, camera.zoom);
            return new CameraPosition(AMap.latLng(target[0] + x, target[1] + y, camera.zoom), camera.zoom);
        });
    }

    /** The camera that shows all of bounds, padding pixels inside the map's edges. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((camera, anchor, width, height) -> {
            double[] sw = AMap.pixel(bounds.southwest, 0), ne = AMap.pixel(bounds.northeast, 0);
            double zoom = Math.min(Math.log(Math.max(1, width - 2 * padding) / Math.max(1e-9, ne[0] - sw[0])),
                    Math.log(Math.max(1, height - 2 * padding) / Math.max(1e-9, sw[1] - ne[1]))) / Math.log(2);
            return new CameraPosition(AMap.latLng((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0),
                    (float) Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, zoom)));
        });
    }
}
