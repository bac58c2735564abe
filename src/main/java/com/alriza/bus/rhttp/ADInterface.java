/*
 * Retrofit description of the splash-screen ad list. It sends a GET to api/ad.php with a=list and
 * type=1 fixed in the path and time as a query parameter. Gson turns the JSON reply into a list of
 * Result. Result is Parcelable, so the list can be handed on in an Intent or Bundle.
 */
package com.alriza.bus.rhttp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 启动页广告列表
 */
public interface ADInterface {

    @GET("api/ad.php?a=list&type=1")
    Observable<List<Result>> list(@Query("time") long time);

    /**
     * Gson fills these fields by name from the reply, so renaming a field breaks the mapping to
     * the server's keys.
     */
    class Result implements Parcelable {
        private String pic_type;
        private int showtime;
        private String pic_android;
        private String start;
        private String end;

        public String getPic_type() {
            return pic_type;
        }

        public int getShowtime() {
            return showtime;
        }

        public String getPic_android() {
            return pic_android;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        /**
         * Reads in exactly the order writeToParcel writes: pic_type, showtime, pic_android, start,
         * end; changing only one side scrambles the values.
         */
        protected Result(Parcel in) {
            pic_type = in.readString();
            showtime = in.readInt();
            pic_android = in.readString();
            start = in.readString();
            end = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pic_type);
            dest.writeInt(showtime);
            dest.writeString(pic_android);
            dest.writeString(start);
            dest.writeString(end);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
