/*
 * Only steps, distance and duration; AMap's BusPath also gives the fare, walking and bus
 * distances, and whether it is a night route.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's transit plan (see RouteSearch): its steps, metres and seconds. */
public class BusPath implements Parcelable {

    private final ArrayList<BusStep> steps;
    private final float distance;
    private final long duration;

    BusPath(ArrayList<BusStep> steps, float distance, long duration) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(steps);
        dest.writeFloat(distance);
        dest.writeLong(duration);
    }

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        @SuppressWarnings("unchecked")
        public BusPath createFromParcel(Parcel in) {
            return new BusPath((ArrayList<BusStep>) in.readSerializable(), in.readFloat(), in.readLong());
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
