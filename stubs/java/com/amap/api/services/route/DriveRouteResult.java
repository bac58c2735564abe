package com.amap.api.services.route;

/** Stand-in for AMap's driving route result (see RouteSearch); the app asks for none. */
public class DriveRouteResult {
}
