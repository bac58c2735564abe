package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.TaxiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's TransitRouteResult: the plans found and the taxi fare.
 */
public class TransitRouteResult extends SearchResult {

    List<TransitRouteLine> routeLines = new ArrayList<>();
    TaxiInfo taxiInfo;

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    public TaxiInfo getTaxiInfo() {
        return taxiInfo;
    }
}
