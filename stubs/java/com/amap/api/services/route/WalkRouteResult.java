package com.amap.api.services.route;

/** Stand-in for AMap's walking route result (see RouteSearch); the app asks for none. */
public class WalkRouteResult {
}
