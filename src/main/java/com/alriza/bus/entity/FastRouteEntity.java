/*
 * One fast-bus route: its id, service hours and marker color, passed between components as a
 * Parcelable. The id is fixed by the constructor and has no getter, so outside toString it only
 * travels through the parcel. worktime and color start null and 0 until their setters run.
 */
package com.alriza.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条快车线路：运营时间和标示颜色
 */
public class FastRouteEntity implements Parcelable {

    private String route_id;
    private String worktime;
    private int color;

    public FastRouteEntity(String routeId) {
        this.route_id = routeId;
    }

    /**
     * Reads in the order writeToParcel writes (id, worktime, color), and the two must be changed
     * together.
     */
    protected FastRouteEntity(Parcel in) {
        route_id = in.readString();
        worktime = in.readString();
        color = in.readInt();
    }

    public static final Creator<FastRouteEntity> CREATOR = new Creator<FastRouteEntity>() {
        @Override
        public FastRouteEntity createFromParcel(Parcel in) {
            return new FastRouteEntity(in);
        }

        @Override
        public FastRouteEntity[] newArray(int size) {
            return new FastRouteEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(route_id);
        dest.writeString(worktime);
        dest.writeInt(color);
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // Prints all three fields, which is useful in logs.
        return "FastRouteEntity{route_id='" + route_id + "', worktime='" + worktime + "', color=" + color + "}";
    }
}
