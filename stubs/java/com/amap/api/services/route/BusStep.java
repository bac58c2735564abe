package com.amap.api.services.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's step of a transit plan (see RouteSearch): the walk to a ride (null when there is
 * none) and the ride, or, as the last step, only the walk to the destination.
 */
public class BusStep implements Serializable {

    private final RouteBusWalkItem walk;
    private final List<RouteBusLineItem> busLines = new ArrayList<>();

    BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
        this.walk = walk;
        if (busLine != null) {
            busLines.add(busLine);
        }
    }

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }

    public Doorway getEntrance() {
        return null;
    }

    public Doorway getExit() {
        return null;
    }
}
