package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

/** Stand-in for AMap's bus stop (see com.amap.api.services.route.RouteSearch): name and point. */
public class BusStationItem implements Serializable {

    private final String name;
    private final LatLonPoint point;

    /**
     * Only name and point; AMap's also gives the stop's id and its lines.
     */
    public BusStationItem(String name, LatLonPoint point) {
        this.name = name;
        this.point = point;
    }

    public String getBusStationName() {
        return name;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
