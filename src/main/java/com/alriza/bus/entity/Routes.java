/*
 * Where a route passes a station: route id, segment id, station sequence, and how many stations
 * remain before it. Every value is a String, including the two counts, so callers must parse them
 * to do arithmetic. A no-arg constructor plus setters let it be filled field by field, and it
 * travels between components as a Parcelable.
 */
package com.alriza.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条线路在某站的位置(线路、分段、站序)，以及到这一站还有几站
 */
public class Routes implements Parcelable {

    private String routeid;
    private String segmentid;
    private String stationseq;
    private String station_count_remain;

    public Routes() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; a change to one must be made
     * to the other.
     */
    protected Routes(Parcel in) {
        routeid = in.readString();
        segmentid = in.readString();
        stationseq = in.readString();
        station_count_remain = in.readString();
    }

    public static final Creator<Routes> CREATOR = new Creator<Routes>() {
        @Override
        public Routes createFromParcel(Parcel in) {
            return new Routes(in);
        }

        @Override
        public Routes[] newArray(int size) {
            return new Routes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: routeid, segmentid, stationseq, station_count_remain.
        dest.writeString(routeid);
        dest.writeString(segmentid);
        dest.writeString(stationseq);
        dest.writeString(station_count_remain);
    }

    public String getRouteid() {
        return routeid;
    }

    public void setRouteid(String routeid) {
        this.routeid = routeid;
    }

    public String getSegmentid() {
        return segmentid;
    }

    public void setSegmentid(String segmentid) {
        this.segmentid = segmentid;
    }

    public String getStationseq() {
        return stationseq;
    }

    public void setStationseq(String stationseq) {
        this.stationseq = stationseq;
    }

    public String getStation_count_remain() {
        return station_count_remain;
    }

    public void setStation_count_remain(String station_count_remain) {
        this.station_count_remain = station_count_remain;
    }
}
