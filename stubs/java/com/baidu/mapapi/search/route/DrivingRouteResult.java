package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's DrivingRouteResult (the code plans no drives).
 */
public class DrivingRouteResult extends SearchResult {
}
