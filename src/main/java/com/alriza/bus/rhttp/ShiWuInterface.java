/*
 * Retrofit calls for the lost-and-found board on api/shiwu.php. load sends every entry of the
 * caller's map as a query parameter, and Gson turns the JSON array into Result items. del fixes
 * a=del in the path and adds the id. Result is Parcelable so an item can be passed on in an Intent
 * or Bundle, and Result1 carries the outcome of a delete.
 */
package com.alriza.bus.rhttp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 失物招领：分页列表（a=datapost，p 从 1 起，每页 20 条）和删除
 */
public interface ShiWuInterface {

    /**
     * The map must carry the action too, e.g. a=datapost and p=1 for the first page of 20.
     */
    @GET("api/shiwu.php")
    Observable<List<Result>> load(@QueryMap Map<String, String> params);

    /**
     * Gives a request like api/shiwu.php?a=del&id=<id>, with Retrofit URL-encoding the id.
     */
    @GET("api/shiwu.php?a=del")
    Observable<Result1> del(@Query("id") String id);

    /**
     * Every field is a String, and Gson fills each one by its JSON key name, so renaming a field
     * loses its value.
     */
    class Result implements Parcelable {
        private String id;
        private String chatid;
        private String status;
        private String istoreceive;
        private String type;
        private String name;
        private String content;
        private String deadline;
        private String dateline;
        private String sysnameid;
        private String unit;
        private String address;
        private String phone;
        private String pic;

        public String getId() {
            return id;
        }

        public String getChatid() {
            return chatid;
        }

        public String getStatus() {
            return status;
        }

        public String getIstoreceive() {
            return istoreceive;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getDeadline() {
            return deadline;
        }

        public String getDateline() {
            return dateline;
        }

        public String getSysnameid() {
            return sysnameid;
        }

        public String getUnit() {
            return unit;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public String getPic() {
            return pic;
        }

        /**
         * Reads the fourteen strings in the order writeToParcel writes them; a new field must be
         * added to both at the same position.
         */
        protected Result(Parcel in) {
            id = in.readString();
            chatid = in.readString();
            status = in.readString();
            istoreceive = in.readString();
            type = in.readString();
            name = in.readString();
            content = in.readString();
            deadline = in.readString();
            dateline = in.readString();
            sysnameid = in.readString();
            unit = in.readString();
            address = in.readString();
            phone = in.readString();
            pic = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(chatid);
            dest.writeString(status);
            dest.writeString(istoreceive);
            dest.writeString(type);
            dest.writeString(name);
            dest.writeString(content);
            dest.writeString(deadline);
            dest.writeString(dateline);
            dest.writeString(sysnameid);
            dest.writeString(unit);
            dest.writeString(address);
            dest.writeString(phone);
            dest.writeString(pic);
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

    /**
     * error 为 "0" 表示成功，否则 data 是提示
     */
    class Result1 {
        /**
         * A String, so success is tested with "0".equals(error) rather than ==;
         * FeedbackInterface.Result uses an int for the same purpose.
         */
        private String error;
        private String data;

        public String getError() {
            return error;
        }

        public String getData() {
            return data;
        }
    }
}
