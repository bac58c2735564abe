package com.alriza.entity;

/**
 * A searched route of the old screens, kept by DbDao as a RouteSearchHistoryEntity.
 */
public class HistoricalRoutes {

    private String routeId;
    private String routeName;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
}
