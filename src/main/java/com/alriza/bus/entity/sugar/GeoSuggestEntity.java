package com.alriza.bus.entity.sugar;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.orm.dsl.Table;

/**
 * A place chosen as the start ("from") or the end ("to") of a transfer search, stored by Sugar ORM as
 * that box's history and passed to the route plans as a Parcelable. The type "footer" marks the
 * history list's clear-all row, which is never stored.
 */
@Table(name = "GeoSuggestEntity")
public class GeoSuggestEntity implements Parcelable {

    /**
     * Not written to the parcel, as in FavEntity.
     */
    private Long id;

    String title;
    String content;
    long timestamp;
    double lat;
    double lng;
    String type;

    public GeoSuggestEntity() {
    }

    public GeoSuggestEntity(String title, String content, long timestamp, double lat, double lng, String type) {
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.lat = lat;
        this.lng = lng;
        this.type = type;
    }

    public Long getId() {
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

    public void setType(String type) {
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(timestamp);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(type);
    }

    public static final Creator<GeoSuggestEntity> CREATOR = new Creator<GeoSuggestEntity>() {
        @Override
        public GeoSuggestEntity createFromParcel(Parcel in) {
            return new GeoSuggestEntity(in.readString(), in.readString(), in.readLong(), in.readDouble(),
                    in.readDouble(), in.readString());
        }

        @Override
        public GeoSuggestEntity[] newArray(int size) {
            return new GeoSuggestEntity[size];
        }
    };
}
