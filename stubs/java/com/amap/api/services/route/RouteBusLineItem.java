package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;
import java.util.List;

/** Stand-in for AMap's ride of a transit plan (see RouteSearch): the line, its stops ridden, metres and seconds. */
public class RouteBusLineItem implements Serializable {

    private final String busLineName;
    private final String busLineType;
    private final BusStationItem departure;
    private final BusStationItem arrival;
    private final int passStationNum;
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final long duration;

    RouteBusLineItem(String busLineName, String busLineType, BusStationItem departure, BusStationItem arrival,
                     int passStationNum, List<LatLonPoint> polyline, float distance, long duration) {
        this.busLineName = busLineName;
        this.busLineType = busLineType;
        this.departure = departure;
        this.arrival = arrival;
        this.passStationNum = passStationNum;
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public String getBusLineType() {
        return busLineType;
    }

    public BusStationItem getDepartureBusStation() {
        return departure;
    }

    public BusStationItem getArrivalBusStation() {
        return arrival;
    }

    public int getPassStationNum() {
        return passStationNum;
    }

    /** the stops ridden, departure to arrival */
    public List<LatLonPoint> getPolyline() {
        // Stop points only, whereas AMap's polyline traces the vehicle's route between the stops,
        // so lines drawn from this one run straight from stop to stop.
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
