package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.MapData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for AMap's transit planning (AMap's asks AMap's server): plans computed from the request
 * and the lines of the stand-ins' data (MapData): walk to a stop, ride one line, or two that share a
 * stop, walk on. Each walk is at most MAX_WALK and all walks together shorter than walking the whole
 * way; times come from the speeds below; the fastest plan of each line or line pair, fastest first.
 * The taxi fare is Qingdao's for the driving distance (the straight line times ROAD_FACTOR).
 * It answers on the main thread with code 0, the success code of the AMap SDK the app was written for.
 */
public class RouteSearch {

    /** metres, metres a second, seconds of waiting for each ride */
    private static final float MAX_WALK = 2000, WALK_SPEED = 1.2f, BUS_SPEED = 5.5f, SUBWAY_SPEED = 10f, WAIT = 300;
    private static final float ROAD_FACTOR = 1.3f, TAXI_BASE = 10, TAXI_BASE_METRES = 3000, TAXI_PER_KM = 2;
    private static final int MAX_PLANS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateBusRouteAsyn(final BusRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusRouteSearched(plan(query), 0);
                }
            }
        });
    }

    private static BusRouteResult plan(BusRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
        float direct = MapData.distance(from, to);
        List<BusPath> paths = new ArrayList<>();
        if (query.city.startsWith(MapData.CITY)) {
            for (MapData.Line first : MapData.lines()) {
                addFastest(paths, from, to, direct, first, null);
                for (MapData.Line second : MapData.lines()) {
                    if (!second.base.equals(first.base)) {
                        addFastest(paths, from, to, direct, first, second);
                    }
                }
            }
        }
        Collections.sort(paths, new Comparator<BusPath>() {
            @Override
            public int compare(BusPath a, BusPath b) {
                return Long.compare(a.getDuration(), b.getDuration());
            }
        });
        float drive = direct * ROAD_FACTOR;
        float taxi = direct > 0 ? TAXI_BASE + Math.max(0, drive - TAXI_BASE_METRES) / 1000 * TAXI_PER_KM : 0;
        return new BusRouteResult(new ArrayList<>(paths.subList(0, Math.min(MAX_PLANS, paths.size()))), taxi);
    }

    /** Adds the fastest plan riding first alone, or first and then second from a stop where first arrives. */
    private static void addFastest(List<BusPath> paths, LatLonPoint from, LatLonPoint to, float direct,
                                   MapData.Line first, MapData.Line second) {
        BusPath fastest = null;
        for (int i = 0; i < first.stops.size(); i++) {
            for (int j = i + 1; j < first.stops.size(); j++) {
                if (second == null) {
                    fastest = faster(fastest, path(from, to, direct, ride(first, i, j)));
                    continue;
                }
                int k = second.stops.indexOf(first.stops.get(j));
                for (int m = k + 1; k >= 0 && m < second.stops.size(); m++) {
                    fastest = faster(fastest, path(from, to, direct, ride(first, i, j), ride(second, k, m)));
                }
            }
        }
        if (fastest != null) {
            paths.add(fastest);
        }
    }

    private static BusPath faster(BusPath a, BusPath b) {
        return a == null || (b != null && b.getDuration() < a.getDuration()) ? b : a;
    }

    /** The plan of these rides between the two points, or null past the walking limits. */
    private static BusPath path(LatLonPoint from, LatLonPoint to, float direct, RouteBusLineItem... rides) {
        ArrayList<BusStep> steps = new ArrayList<>();
        LatLonPoint here = from;
        for (RouteBusLineItem ride : rides) {
            steps.add(new BusStep(walk(here, ride.getDepartureBusStation().getLatLonPoint()), ride));
            here = ride.getArrivalBusStation().getLatLonPoint();
        }
        RouteBusWalkItem last = walk(here, to);
        if (last != null) {
            steps.add(new BusStep(last, null));
        }
        float distance = 0, walked = 0;
        long duration = 0;
        for (BusStep step : steps) {
            RouteBusWalkItem walk = step.getWalk();
            if (walk != null) {
                if (walk.getDistance() > MAX_WALK) return null;
                walked += walk.getDistance();
                distance += walk.getDistance();
                duration += walk.getDuration();
            }
            for (RouteBusLineItem ride : step.getBusLines()) {
                distance += ride.getDistance();
                duration += ride.getDuration();
            }
        }
        return walked < direct ? new BusPath(steps, distance, duration) : null;
    }

    private static RouteBusWalkItem walk(LatLonPoint from, LatLonPoint to) {
        float distance = MapData.distance(from, to);
        return distance > 0 ? new RouteBusWalkItem(distance, (long) (distance / WALK_SPEED)) : null;
    }

    /** Riding line from its stop i to its stop j. */
    private static RouteBusLineItem ride(MapData.Line line, int i, int j) {
        List<LatLonPoint> stops = new ArrayList<>();
        float distance = 0;
        for (int s = i; s <= j; s++) {
            LatLonPoint stop = line.stops.get(s).point;
            if (s > i) distance += MapData.distance(stops.get(stops.size() - 1), stop);
            stops.add(stop);
        }
        float speed = line.type.contains("地铁") ? SUBWAY_SPEED : BUS_SPEED;
        MapData.Place departure = line.stops.get(i), arrival = line.stops.get(j);
        return new RouteBusLineItem(line.name, line.type, new BusStationItem(departure.name, departure.point),
                new BusStationItem(arrival.name, arrival.point), j - i, stops, distance, (long) (WAIT + distance / speed));
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;
        private final String city;

        /** mode (fastest, fewest changes, ...) and night lines: the stand-in plans one way */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.city = city == null ? "" : city;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
