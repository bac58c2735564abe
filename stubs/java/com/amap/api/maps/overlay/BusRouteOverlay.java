/*
 * Lacks removeFromMap, which the sample's RouteOverlay offers.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

/**
 * Stand-in for AMap's sample overlay of a transit plan (sample code, in no SDK): start and end markers,
 * a marker where each ride begins, the rides along their stops and the walks as straight lines.
 */
public class BusRouteOverlay {

    private static final int BUS_COLOR = 0xFF1E88E5, WALK_COLOR = 0xFF43A047;

    private final AMap map;
    private final BusPath path;
    private final LatLng start, end;
    private final LatLngBounds.Builder bounds = new LatLngBounds.Builder();

    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.path = path;
        this.start = latLng(start);
        this.end = latLng(end);
    }

    public void addToMap() {
        map.addMarker(new MarkerOptions().position(start).title("起点"));
        LatLng here = start;
        for (BusStep step : path.getSteps()) {
            if (step.getBusLines().isEmpty()) continue;
            RouteBusLineItem ride = step.getBusLines().get(0);
            PolylineOptions line = new PolylineOptions().color(BUS_COLOR);
            for (LatLonPoint stop : ride.getPolyline()) {
                line.add(latLng(stop));
            }
            LatLng board = line.getPoints().get(0);
            // Each walk is one straight segment here, while the sample draws the walk's own route
            // from its steps.
            add(new PolylineOptions().add(here).add(board).color(WALK_COLOR));
            add(line);
            map.addMarker(new MarkerOptions().position(board).title(ride.getBusLineName()));
            here = line.getPoints().get(line.getPoints().size() - 1);
        }
        add(new PolylineOptions().add(here).add(end).color(WALK_COLOR));
        map.addMarker(new MarkerOptions().position(end).title("终点"));
    }

    /** Moves the camera to show the whole plan. */
    public void zoomToSpan() {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.include(start).include(end).build(), 50));
    }

    private void add(PolylineOptions line) {
        for (LatLng point : line.getPoints()) {
            bounds.include(point);
        }
        map.addPolyline(line);
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
