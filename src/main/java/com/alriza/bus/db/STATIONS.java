/*
 * Holds one station row, keyed by route_id and station_id, and moves it between a database cursor,
 * Android parcels, JSON and text. An instance is built by the Cursor constructor, by the
 * all-arguments constructor, or by the Parcel constructor, which replays writeToParcel's order;
 * CREATOR is the hook Android calls. The row carries route_id, route_name and group_name, the same
 * column names ROUTES reads. _id and direction are Integers, and every other column is a String.
 */
package com.alriza.bus.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class STATIONS implements Parcelable{

    /**
     * Each field name doubles as the column name in the Cursor constructor and the key in toJSON,
     * so those literals must change together with the schema.
     */
    private Integer _id; // 主键
    private String route_id; // 路线ID
    private String station_name; // 站点名称
    private String station_id; // 站点ID
    private String segment_id;
    private String station_type; // 站点类型
    /**
     * Kept as a String, so ordering stations by comparing it directly puts "10" before "2". Parse
     * it to a number first.
     */
    private String station_seq; // 站点顺序
    private String route_name; // 路线名称
    private String group_name; // 路线组名称
    /**
     * Like _id, this Integer is written to a parcel with writeInt, so it must be non-null before
     * parceling.
     */
    private Integer direction; // 行车方向
    private String subwayname; // 地铁名字


    /**
     * Stores the arguments unchecked. This, the Cursor constructor and the Parcel constructor are
     * the only ways to create an instance.
     */
    public STATIONS(Integer _id, String route_id, String station_name, String station_id, String segment_id, String station_type, String station_seq, String route_name, String group_name, Integer direction, String subwayname) {
        this._id = _id;
        this.route_id = route_id;
        this.station_name = station_name;
        this.station_id = station_id;
        this.segment_id = segment_id;
        this.station_type = station_type;
        this.station_seq = station_seq;
        this.route_name = route_name;
        this.group_name = group_name;
        this.direction = direction;
        this.subwayname = subwayname;
    }

    /**
     * Reads the cursor's current row by column name. The cursor must be on a row, and every named
     * column must be in the result set, since getColumnIndex returns -1 for a missing one.
     */
    public STATIONS(Cursor c){
        this._id = c.getInt(c.getColumnIndex("_id"));
        this.route_id = c.getString(c.getColumnIndex("route_id"));
        this.station_name = c.getString(c.getColumnIndex("station_name"));
        this.station_id = c.getString(c.getColumnIndex("station_id"));
        this.segment_id = c.getString(c.getColumnIndex("segment_id"));
        this.station_type = c.getString(c.getColumnIndex("station_type"));
        this.station_seq = c.getString(c.getColumnIndex("station_seq"));
        this.route_name = c.getString(c.getColumnIndex("route_name"));
        this.group_name = c.getString(c.getColumnIndex("group_name"));
        // getInt returns a primitive, so direction, like _id, is never null on this path.
        this.direction = c.getInt(c.getColumnIndex("direction"));
        this.subwayname = c.getString(c.getColumnIndex("subwayname"));
    }

    /**
     * Named getId, unlike get_id in ROUTES, though both return the _id column.
     */
    public Integer getId() {
        return _id;
    }

    public void setId(Integer _id) {
        this._id = _id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getSegment_id() {
        return segment_id;
    }

    public void setSegment_id(String segment_id) {
        this.segment_id = segment_id;
    }

    public String getStation_type() {
        return station_type;
    }

    public void setStation_type(String station_type) {
        this.station_type = station_type;
    }

    public String getStation_seq() {
        return station_seq;
    }

    public void setStation_seq(String station_seq) {
        this.station_seq = station_seq;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public String getSubwayname() {
        return subwayname;
    }

    public void setSubwayname(String subwayname) {
        this.subwayname = subwayname;
    }
    /**
     * Zero means the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven values in the order the Parcel constructor reads them back. The flags argument
     * is unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.route_id);
        dest.writeString(this.station_name);
        dest.writeString(this.station_id);
        dest.writeString(this.segment_id);
        dest.writeString(this.station_type);
        dest.writeString(this.station_seq);

        dest.writeString(this.route_name);
        dest.writeString(this.group_name);
        // direction is unboxed here like _id, so a null value throws NullPointerException.
        dest.writeInt(this.direction);
        dest.writeString(this.subwayname);

    }

    /**
     * Must read in writeToParcel's exact order: one int, six strings, the direction int and one
     * more string, nine strings in all. Reading direction as a string would misalign every value
     * after it.
     */
    public STATIONS(Parcel source){
        this._id = source.readInt();
        this.route_id = source.readString();
        this.station_name = source.readString();
        this.station_id = source.readString();
        this.segment_id = source.readString();
        this.station_type = source.readString();
        this.station_seq = source.readString();

        this.route_name = source.readString();
        this.group_name = source.readString();
        this.direction = source.readInt();
        this.subwayname = source.readString();
    }

    // 用于创建Parcelable对象
    public static final Creator<STATIONS> CREATOR = new Creator<STATIONS>() {
        // Rebuilds the object through the Parcel constructor, so the read order stays in one
        // place.
        @Override
        public STATIONS createFromParcel(Parcel source) {
            return new STATIONS(source);
        }

        // Returns an array of nulls of the given size, for Parcel's typed-array reads.
        @Override
        public STATIONS[] newArray(int size) {
            return new STATIONS[size];
        }
    };

    /**
     * Leaves _id and direction unquoted because they are numbers. String fields are quoted, and a
     * null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "STATIONS{" +
                "_id=" + _id +
                ", route_id='" + route_id + '\'' +
                ", station_name='" + station_name + '\'' +
                ", station_id='" + station_id + '\'' +
                ", segment_id='" + segment_id + '\'' +
                ", station_type='" + station_type + '\'' +
                ", station_seq='" + station_seq + '\'' +
                ", route_name='" + route_name + '\'' +
                ", group_name='" + group_name + '\'' +
                ", direction=" + direction +
                ", subwayname='" + subwayname + '\'' +
                '}';
    }

    /**
     * Builds a JSONObject keyed by the column names, with _id and direction as numbers and the
     * rest as strings. Under org.json's put a null value drops its key entirely.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", _id);
            json.put("route_id", route_id);
            json.put("station_name", station_name);
            json.put("station_id", station_id);
            json.put("segment_id", segment_id);

            json.put("station_type", station_type);
            json.put("station_seq", station_seq);
            json.put("route_name", route_name);
            json.put("group_name", group_name);
            json.put("direction", direction);
            json.put("subwayname", subwayname);
        } catch (JSONException e) {
            // On a JSONException the partial object is discarded and null is returned, so callers
            // must check for null.
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
