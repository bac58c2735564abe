/*
 * Mutable holder that StationsDao fills from STATIONS rows and writes back column by column. The
 * direction column has no field here; StationsDao works it out from segment_id when inserting.
 */
package com.alriza.entity;

/**
 * A stop of a route for the old screens, a row of the STATIONS table (com.alriza.bus.db.STATIONS) read and
 * written by StationsDao. The table has no position column, so station_position stays null.
 */
public class StationsEntity {

    /**
     * Together with route_id and direction, BusFavDao uses this id to find a favourite's segment
     * and sequence.
     */
    private String station_id;
    private String station_name;
    private String station_type;
    /**
     * Kept as text; getStationsByRouteId orders by it cast to integer.
     */
    private String station_seq;
    private String route_id;
    private String route_name;
    /**
     * On insert, the first segment seen for a route decides which stops get direction 1.
     */
    private String segment_id;
    /**
     * Maps to the group_name column.
     */
    private String groupName;
    private String station_position;

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getStation_type() {
        return station_type;
    }

    public void setStation_type(String station_type) {
        this.station_type = station_type;
    }

    public String getStation_seq() {
        return station_seq;
    }

    public void setStation_seq(String station_seq) {
        this.station_seq = station_seq;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public String getSegment_id() {
        return segment_id;
    }

    public void setSegment_id(String segment_id) {
        this.segment_id = segment_id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getStation_position() {
        return station_position;
    }

    public void setStation_position(String station_position) {
        this.station_position = station_position;
    }
}
