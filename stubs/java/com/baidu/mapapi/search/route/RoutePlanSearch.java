package com.baidu.mapapi.search.route;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.MapData;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TaxiInfo;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch (Baidu's asks Baidu's server): transit plans
 * come from the AMap stand-in's planner (com.amap.api.services.route.RouteSearch, on the same data),
 * told in Baidu's terms: a walk (0 m where a ride starts where the last ended) before each ride and
 * one to the end, with Baidu's instruction texts. The taxi fare is rounded to whole yuan. Results
 * come on the main thread, as the SDK's do.
 */
public class RoutePlanSearch {

    /** Qingdao's taxi flag fall (yuan), which the AMap stand-in's fare starts from. */
    private static final float TAXI_START = 10;

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final LatLng from = option.from == null ? null : option.from.location;
        final LatLng to = option.to == null ? null : option.to.location;
        if (from == null || to == null) {
            return false;
        }
        RouteSearch search = new RouteSearch(null);
        search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult amap, int rCode) {
                // rCode is never checked, so a failed search reads only as an empty path list,
                // which sets RESULT_NOT_FOUND.
                TransitRouteResult result = new TransitRouteResult();
                for (BusPath path : amap.getPaths()) {
                    result.routeLines.add(line(from, to, path));
                }
                // The fares are made up here, where the Baidu SDK reports its server's prices: the
                // start price is the rounded fare capped at 10 yuan, and each ride costs a fixed 1
                // yuan by bus or 2 by subway.
                float taxi = Math.round(amap.getTaxiCost());
                result.taxiInfo = new TaxiInfo(Math.min(taxi, TAXI_START), taxi);
                if (result.routeLines.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                if (listener != null) listener.onGetTransitRouteResult(result);
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
            }
        });
        search.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(new RouteSearch.FromAndTo(
                point(from), point(to)), 0, option.city, 0));
        return true;
    }

    private static TransitRouteLine line(LatLng from, LatLng to, BusPath path) {
        List<TransitStep> steps = new ArrayList<>();
        RouteNode here = new RouteNode(from, "起点");
        List<String> titles = new ArrayList<>();
        for (BusStep step : path.getSteps()) {
            for (RouteBusLineItem ride : step.getBusLines()) {
                RouteNode board = new RouteNode(latLng(ride.getDepartureBusStation().getLatLonPoint()),
                        ride.getDepartureBusStation().getBusStationName());
                steps.add(walk(here, board));
                String title = ride.getBusLineName().replaceFirst("\\(.*", "");
                titles.add(title);
                here = new RouteNode(latLng(ride.getArrivalBusStation().getLatLonPoint()),
                        ride.getArrivalBusStation().getBusStationName());
                List<LatLng> points = new ArrayList<>();
                for (LatLonPoint stop : ride.getPolyline()) points.add(latLng(stop));
                boolean subway = ride.getBusLineType().contains("地铁");
                steps.add(new TransitStep(subway ? TransitRouteStepType.SUBWAY : TransitRouteStepType.BUSLINE,
                        "乘坐" + title + ",经过" + ride.getPassStationNum() + "站,到达" + here.getTitle(), board, here,
                        points, new VehicleInfo(title, subway ? 2 : 1)));
            }
        }
        RouteNode end = new RouteNode(to, "终点");
        steps.add(walk(here, end));
        return new TransitRouteLine(String.join("→", titles), new RouteNode(from, "起点"), end, steps,
                Math.round(path.getDistance()), (int) path.getDuration());
    }

    private static TransitStep walk(RouteNode from, RouteNode to) {
        float metres = MapData.distance(point(from.getLocation()), point(to.getLocation()));
        return new TransitStep(TransitRouteStepType.WALKING, "步行" + Math.round(metres) + "米,到达" + to.getTitle(),
                from, to, Arrays.asList(from.getLocation(), to.getLocation()), null);
    }

    private static LatLonPoint point(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
