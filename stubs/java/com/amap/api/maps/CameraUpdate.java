package com.amap.api.maps;

import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for AMap's camera change (see MapView, CameraUpdateFactory): the new camera from the old
 * one, the view's point where its target shows and the map's size.
 */
public class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition camera, PointF anchor, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
