package com.amap.api.services.route;

import java.util.List;

/** Stand-in for AMap's transit planning result (see RouteSearch): the plans and the taxi fare. */
public class BusRouteResult {

    private final List<BusPath> paths;
    private final float taxiCost;

    BusRouteResult(List<BusPath> paths, float taxiCost) {
        this.paths = paths;
        this.taxiCost = taxiCost;
    }

    public List<BusPath> getPaths() {
        return paths;
    }

    public float getTaxiCost() {
        return taxiCost;
    }
}
