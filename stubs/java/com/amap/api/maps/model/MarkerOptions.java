/*
 * Unlike AMap's, no icon or snippet: only position and title.
 */
package com.amap.api.maps.model;

/** Stand-in for AMap's marker (see com.amap.api.maps.MapView): a titled point. */
public class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
