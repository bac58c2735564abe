/*
 * Declares a parameterless Retrofit GET that emits a station list body as a String, and a
 * Parcelable Result that groups the stations of one route. setStations sorts the stations into an
 * up list and a down list by their direction value. It also stores each station in a map keyed by
 * the hash code of its station id. getFastStationByStationId finds a station through that same
 * hash. The route id, both lists, the map and the first station sequence travel through a Parcel
 * in one fixed order.
 */
package com.alriza.bus.rhttp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alriza.bus.entity.FastStationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface FastBusStationInterface {

    @GET("update/getstation.php")
    Observable<String> getFastBusStations();

    class Result implements  Parcelable {

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel parcel) {
                return new Result(parcel);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        String route_id;
        ArrayList<FastStationEntity> stationsUp;
        ArrayList<FastStationEntity> stationsDown;
        String firstStationSeq;

        /**
         * Keys are String.hashCode() of the station id, not the id itself, so every lookup must
         * hash the same way. A later station with the same id, or an id with an equal hash,
         * replaces the earlier entry.
         */
        HashMap<Integer, FastStationEntity> stationsById = new HashMap<>();

        /**
         * Reads in the order writeToParcel writes: route id, up list, down list, map, then first
         * station sequence. The map is read with FastStationEntity's class loader so its values
         * can be rebuilt, and it replaces the field's initial empty map.
         */
        public Result(Parcel in) {
            this.route_id = in.readString();
            stationsUp = in.createTypedArrayList(FastStationEntity.CREATOR);
            stationsDown = in.createTypedArrayList(FastStationEntity.CREATOR);
            stationsById = in.readHashMap(FastStationEntity.class.getClassLoader());
            this.firstStationSeq = in.readString();
        }
        /**
         * Starts with empty direction lists and an empty map; firstStationSeq stays null until it
         * is set.
         */
        public Result(String routeid){

            this.route_id = routeid;
            stationsUp = new ArrayList<FastStationEntity>();
            stationsDown = new ArrayList<FastStationEntity>();

        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.route_id);
            parcel.writeTypedList(stationsUp);
            parcel.writeTypedList(stationsDown);
            parcel.writeMap(stationsById);
            parcel.writeString(this.firstStationSeq);
        }

        public String getFirstStationSeq() {
            return firstStationSeq;
        }

        public void setFirstStationSeq(String firstStationSeq) {
            this.firstStationSeq = firstStationSeq;
        }

        /**
         * Hashes the given id the same way setStations does. It returns null when no station was
         * stored under that hash and throws NullPointerException if stationid is null.
         */
        public FastStationEntity getFastStationByStationId(String stationid){
            return stationsById.get(stationid.hashCode());
        }

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public void setStations(List<FastStationEntity> data) {
            // The lists are cleared only when the new data is non-empty, so an empty list keeps
            // the previous stations. A null list passes this guard and then throws at the loop
            // below. stationsById is not cleared, so ids from earlier calls stay reachable.
            if(data != null && !data.isEmpty()) {
                stationsUp.clear();
                stationsDown.clear();
            }
            for (FastStationEntity fe : data) {
                stationsById.put(fe.getStation_id().hashCode(),fe);
                // Direction "1" goes to the up list; any other value, including null, goes to the
                // down list. Example: stations with directions 1, 2 and null give one up and two
                // down.
                if (TextUtils.equals(fe.getDirection(), "1")) {
                    stationsUp.add(fe);
                } else {
                    stationsDown.add(fe);
                }

            }

        }

        public List<FastStationEntity> getStationsUp() {
            return stationsUp;
        }

        public List<FastStationEntity> getStationsDown() {
            return stationsDown;
        }

        @Override
        public String toString() {
            // Gson reflects over all non-transient fields whatever their access, so the JSON
            // includes both lists and the map.
            return new Gson().toJson(this).toString();
        }

    }
}
