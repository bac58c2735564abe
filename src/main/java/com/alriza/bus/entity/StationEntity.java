/*
 * One station row on a route page. The constructor copies the six identifying fields from a
 * STATIONS record; direction, fast-bus stations, air-conditioned parameter and color, the
 * favourite and requesting flags and the child list of arrivals are set afterwards by callers. The
 * whole state, flags and lists included, travels as a Parcelable, so the write and read sequences
 * must stay aligned field for field.
 */
package com.alriza.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alriza.bus.db.STATIONS;
import com.alriza.bus.rhttp.BusQueryInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路页上的一个站：STATIONS的一行，加上收藏、快车、空调标记和展开后显示的来车列表
 */
public class StationEntity implements Parcelable {

    private String route_id;
    private String station_name;
    private String station_id;
    private String segment_id;
    private String station_seq;
    private String subwayname;
    private int direction;
    /**
     * Null until the first addFastStation call, so callers must handle null.
     */
    private List<FastStationEntity> fastStations;
    private String kongTiaoParam;
    private int ktColor;
    private boolean isFav;
    private boolean isRequesting;
    /**
     * Starts empty and stays non-null unless setChildList is given null.
     */
    private List<BusQueryInterface.Result> childList = new ArrayList<>();

    public StationEntity(STATIONS station) {
        route_id = station.getRoute_id();
        station_name = station.getStation_name();
        station_id = station.getStation_id();
        segment_id = station.getSegment_id();
        station_seq = station.getStation_seq();
        subwayname = station.getSubwayname();
    }

    /**
     * Mirrors writeToParcel field for field. A null fastStations is written as a null list and
     * comes back null from createTypedArrayList.
     */
    protected StationEntity(Parcel in) {
        route_id = in.readString();
        station_name = in.readString();
        station_id = in.readString();
        segment_id = in.readString();
        station_seq = in.readString();
        subwayname = in.readString();
        direction = in.readInt();
        fastStations = in.createTypedArrayList(FastStationEntity.CREATOR);
        kongTiaoParam = in.readString();
        ktColor = in.readInt();
        isFav = in.readByte() != 0;
        isRequesting = in.readByte() != 0;
        // Fills the list created by the field initializer instead of replacing it.
        in.readTypedList(childList, BusQueryInterface.Result.CREATOR);
    }

    public static final Creator<StationEntity> CREATOR = new Creator<StationEntity>() {
        @Override
        public StationEntity createFromParcel(Parcel in) {
            return new StationEntity(in);
        }

        @Override
        public StationEntity[] newArray(int size) {
            return new StationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence identical to the Parcel constructor's reads.
        dest.writeString(route_id);
        dest.writeString(station_name);
        dest.writeString(station_id);
        dest.writeString(segment_id);
        dest.writeString(station_seq);
        dest.writeString(subwayname);
        dest.writeInt(direction);
        dest.writeTypedList(fastStations);
        dest.writeString(kongTiaoParam);
        dest.writeInt(ktColor);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeByte((byte) (isRequesting ? 1 : 0));
        dest.writeTypedList(childList);
    }

    public String getRoute_id() {
        return route_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public String getStation_id() {
        return station_id;
    }

    public String getSegment_id() {
        return segment_id;
    }

    public String getStation_seq() {
        return station_seq;
    }

    public String getSubwayname() {
        return subwayname;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Takes a boxed Integer and unboxes it into the int field, so passing null throws
     * NullPointerException.
     */
    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public List<FastStationEntity> getFastStations() {
        return fastStations;
    }

    public void addFastStation(FastStationEntity fastStation) {
        // Creates the list lazily, so the getter returns null until a first station is added.
        if (fastStations == null) fastStations = new ArrayList<>();
        fastStations.add(fastStation);
    }

    public String getKongTiaoParam() {
        return kongTiaoParam;
    }

    public void setKongTiaoParam(String kongTiaoParam) {
        this.kongTiaoParam = kongTiaoParam;
    }

    /**
     * No getter here; the value is only carried through the parcel.
     */
    public void setKtColor(int ktColor) {
        this.ktColor = ktColor;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    public void setIsRequesting(boolean isRequesting) {
        this.isRequesting = isRequesting;
    }

    /**
     * 从不为null，收起时被清空
     */
    public List<BusQueryInterface.Result> getChildList() {
        return childList;
    }

    public void setChildList(List<BusQueryInterface.Result> childList) {
        // Stores the caller's list itself, not a copy, so later changes to that list show here.
        this.childList = childList;
    }

    @Override
    public String toString() {
        // Leaves out the flags, colors and both lists.
        return "StationEntity{route_id='" + route_id + "', station_name='" + station_name + "', station_id='" + station_id
                + "', segment_id='" + segment_id + "', station_seq='" + station_seq + "', direction=" + direction + "}";
    }
}
