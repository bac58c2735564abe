/*
 * Plain holder carried between the old screens and BusFavDao. Only some fields are stored in
 * FavEntity; the rest are filled in on read.
 */
package com.alriza.entity;

/**
 * A favourite stop of the old screens (direct "MT" down, "MO" up), kept by BusFavDao as a FavEntity.
 */
public class BusInfoFav {

    private String routeId;
    private String routeName;
    /**
     * Not saved by insertBusFav; getBusFav fills it from STATIONS and leaves it null when there is
     * no match.
     */
    private String segmentId;
    /**
     * "MT" is stored as FavEntity direction 1; any other value, null included, is stored as 0.
     */
    private String direct;
    private String stationId;
    private String stationName;
    /**
     * Like segmentId, this is read from STATIONS.station_seq on load and never saved.
     */
    private String searchStationSeq;
    /**
     * Saved as the FavEntity title and read back from it.
     */
    private String direct_detail;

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

    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public String getDirect() {
        return direct;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getSearchStationSeq() {
        return searchStationSeq;
    }

    public void setSearchStationSeq(String searchStationSeq) {
        this.searchStationSeq = searchStationSeq;
    }

    public String getDirect_detail() {
        return direct_detail;
    }

    public void setDirect_detail(String direct_detail) {
        this.direct_detail = direct_detail;
    }
}
