/*
 * One station on a fast-bus route, as delivered by the station list: route, segment and station
 * ids, a color without '#', and a direction. It is read-only apart from the parcel: there are no
 * setters, and the empty public constructor leaves every field null for a reflective JSON mapper
 * to fill. It travels between components as a Parcelable.
 */
package com.alriza.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 快车线路经过的一个站点（update/getstation.php），HEX为不带#的颜色，direction为"1"时是上行
 */
public class FastStationEntity implements Parcelable {

    private String route_id;
    private String segment_id;
    private String station_id;
    private String HEX;
    private String direction;

    public FastStationEntity() {
    }

    /**
     * Reads the five strings in the exact order writeToParcel writes them; a change to one must be
     * made to the other.
     */
    protected FastStationEntity(Parcel in) {
        route_id = in.readString();
        segment_id = in.readString();
        station_id = in.readString();
        HEX = in.readString();
        direction = in.readString();
    }

    public static final Creator<FastStationEntity> CREATOR = new Creator<FastStationEntity>() {
        @Override
        public FastStationEntity createFromParcel(Parcel in) {
            return new FastStationEntity(in);
        }

        @Override
        public FastStationEntity[] newArray(int size) {
            return new FastStationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: route, segment, station, HEX, direction.
        dest.writeString(route_id);
        dest.writeString(segment_id);
        dest.writeString(station_id);
        dest.writeString(HEX);
        dest.writeString(direction);
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getSegment_id() {
        return segment_id;
    }

    public String getStation_id() {
        return station_id;
    }

    public String getHEX() {
        return HEX;
    }

    public String getDirection() {
        return direction;
    }
}
