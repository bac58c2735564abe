/*
 * Declares a Retrofit GET endpoint that takes any set of query parameters and emits the raw
 * response body as a String through an RxJava Observable. It also declares a Parcelable value
 * class that holds one bus-arrival record. Result is plain data: string fields for the vehicle,
 * station, timing and distance values, plus two int flags. It has getters and setters, a Parcel
 * round trip and a readable toString. The String emitted by query is not converted into a Result
 * anywhere in this file.
 */
package com.alriza.bus.rhttp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface BusQueryInterface {

    /**
     * Every entry of the map becomes a query parameter on this relative path, which resolves
     * against the Retrofit base URL. The Retrofit instance needs a converter that can produce a
     * String body and an RxJava call adapter, or creating the service fails.
     */
    @GET("new/api_bus_singlestation.php")
    Observable<String> query(@QueryMap Map<String, String> map);

    /**
     * All values except the two int flags are kept as Strings exactly as supplied. A reader must
     * parse numeric-looking values such as the remaining station count or the distance.
     */
    class Result implements Parcelable {

        private String car_num; //车牌号
        private String current_station_name; //当前站名字
        private String time_to_there; //到本站多长时间
        private String time_to_there2;
        private String station_count_remain; //距离本站还有几站
        private String last_bus;
        private String stationseq;

        private String routeid; //线路
        /**
         * Both flags default to 0. Only the Parcel constructor and the setters change them.
         */
        private int iskuaiche = 0;

        private int iskongtiao = 0;

        private String distance;

        public Result() {
        }

        /**
         * Leaves routeid null and both flags at 0, because this constructor does not take them.
         */
        public Result(String car_num, String current_station_name, String time_to_there, String time_to_there2, String station_count_remain, String last_bus, String stationseq, String distance) {
            this.car_num = car_num;
            this.current_station_name = current_station_name;
            this.time_to_there = time_to_there;
            this.time_to_there2 = time_to_there2;
            this.station_count_remain = station_count_remain;
            this.last_bus = last_bus;
            this.stationseq = stationseq;
            this.distance = distance;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: seven strings, routeid,
         * two ints, then distance. A field added to one method must be added at the same position
         * in the other, or every later value is read shifted.
         */
        public Result(Parcel in) {
            this.car_num = in.readString();
            this.current_station_name = in.readString();
            this.time_to_there = in.readString();
            this.time_to_there2 = in.readString();
            this.station_count_remain = in.readString();
            this.last_bus = in.readString();
            this.stationseq = in.readString();
            this.routeid = in.readString();
            this.iskuaiche = in.readInt();
            this.iskongtiao = in.readInt();
            this.distance = in.readString();
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.car_num);
            parcel.writeString(this.current_station_name);
            parcel.writeString(this.time_to_there);
            parcel.writeString(this.time_to_there2);
            parcel.writeString(this.station_count_remain);
            parcel.writeString(this.last_bus);
            parcel.writeString(this.stationseq);
            parcel.writeString(this.routeid);
            parcel.writeInt(this.iskuaiche);
            parcel.writeInt(this.iskongtiao);
            parcel.writeString(this.distance);
        }

        /**
         * Android finds this static field by the name CREATOR to rebuild Result objects and arrays
         * from a Parcel, so it must stay public, static and named exactly this.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime_to_there2() {
            return time_to_there2;
        }

        public void setTime_to_there2(String time_to_there2) {
            this.time_to_there2 = time_to_there2;
        }

        public int getIsKongTiao() {
            return iskongtiao;
        }

        public void setIsKongTiao(int isKongTiao) {
            this.iskongtiao = isKongTiao;
        }

        public String getRouteid() {
            return routeid;
        }

        public void setRouteid(String routeid) {
            this.routeid = routeid;
        }

        public int getIskuaiche() {
            return iskuaiche;
        }

        public void setIskuaiche(int iskuaiche) {
            this.iskuaiche = iskuaiche;
        }

        public String getCar_num() {
            return car_num;
        }

        public void setCar_num(String car_num) {
            this.car_num = car_num;
        }

        public String getCurrent_station_name() {
            return current_station_name;
        }

        public void setCurrent_station_name(String current_station_name) {
            this.current_station_name = current_station_name;
        }

        public String getTime_to_there() {
            return time_to_there;
        }

        public void setTime_to_there(String time_to_there) {
            this.time_to_there = time_to_there;
        }

        public String getStation_count_remain() {
            return station_count_remain;
        }

        public void setStation_count_remain(String station_count_remain) {
            this.station_count_remain = station_count_remain;
        }

        public String getLast_bus() {
            return last_bus;
        }

        public void setLast_bus(String last_bus) {
            this.last_bus = last_bus;
        }

        public String getStationseq() {
            return stationseq;
        }

        public void setStationseq(String stationseq) {
            this.stationseq = stationseq;
        }

        /**
         * Strings appear in single quotes and the int flags unquoted; a null field prints as the
         * text null.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "car_num='" + car_num + '\'' +
                    ", current_station_name='" + current_station_name + '\'' +
                    ", time_to_there='" + time_to_there + '\'' +
                    ", time_to_there2='" + time_to_there2 + '\'' +
                    ", station_count_remain='" + station_count_remain + '\'' +
                    ", last_bus='" + last_bus + '\'' +
                    ", stationseq='" + stationseq + '\'' +
                    ", routeid='" + routeid + '\'' +
                    ", iskuaiche=" + iskuaiche +
                    ", iskongtiao=" +iskongtiao +
                    ", distance='" + distance + '\'' +
                    '}';
        }
    }
}
