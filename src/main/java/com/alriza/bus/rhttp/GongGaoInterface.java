/*
 * Retrofit call for the announcement list. action and page go out as the a and p query parameters.
 * Gson turns the JSON array into Result objects, which are Parcelable so an item can be passed on
 * in an Intent or Bundle.
 */
package com.alriza.bus.rhttp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 公告通知，按发布日期从新到旧，每页20条，页码从1起
 */
public interface GongGaoInterface {

    @GET("api/gonggao.php")
    Observable<List<Result>> load(@Query("a") String action, @Query("p") int page);

    class Result implements Parcelable {
        private String id;
        private String title;
        private String content;
        private String type;
        private String dateline;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        public String getDateline() {
            return dateline;
        }

        /**
         * Must read in the same order writeToParcel writes: id, title, content, type, dateline;
         * adding a field means adding it to both at the same place.
         */
        protected Result(Parcel in) {
            id = in.readString();
            title = in.readString();
            content = in.readString();
            type = in.readString();
            dateline = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(type);
            dest.writeString(dateline);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android rebuilds a Result from a Parcel through this, via the protected constructor.
         */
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
