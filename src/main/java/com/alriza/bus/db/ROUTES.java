/*
 * Holds one route row as a plain data object and moves it between a database cursor, Android
 * parcels, JSON and text. An instance can be built three ways: by the Cursor constructor, by the
 * all-arguments constructor, or by the no-argument constructor followed by setters. writeToParcel
 * flattens the object and the Parcel constructor rebuilds it, with CREATOR as the hook Android
 * calls. toJSON and toString render it for output. Every construction path and every output path
 * touches all 24 fields, so a new column has to be added to each of them. Apart from _id, every
 * column is kept as a String.
 */
package com.alriza.bus.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 公交/地铁 线路信息
* */

public class ROUTES implements Parcelable{
    /**
     * Each field name is repeated as a string literal: the column name in the Cursor constructor
     * and the key in toJSON. Those literals are separate from the field names, so a schema rename
     * must be made in the literals as well as here.
     */
    private Integer _id; // 主键
    private String route_id; // 路线ID
    private String route_name; // 路线名称
    private String group_name; // 路线组名称

    private String route_index;
    private String status; // 线路状态
    private String landmark; // 途径地标

    private String line1;
    private String line2;

    private String segment; // 线路区段
    private String mainstop;
    private String minorstop;

    private String worktime;

    private String worktime1;
    private String len; // 线路长度
    private String buscount;

    private String buscreate;
    private String price; // 价格

    private String maxbuscount;
    private String add_time; // 加入时间

    private String route_type; // 线路类型
    private String route_group;

    /**
     * Kept as text like the other numeric-looking columns (len, price, buscount), so comparing two
     * values as Strings puts "10" before "9". Parse them before sorting numerically.
     */
    private String sort_num; // 排序
    private String line;

    /**
     * Leaves every field null, including _id. Set _id before writeToParcel, because that method
     * writes it as a primitive int.
     */
    public ROUTES(){}

    /**
     * Reads values in exactly the order writeToParcel wrote them. The parcel carries no field
     * names, so a field added or moved in one method but not the other shifts every later value
     * into the wrong field.
     */
    public ROUTES(Parcel source){
        this._id = source.readInt();
        this.route_id = source.readString();
        this.route_name = source.readString();
        this.group_name = source.readString();
        this.route_index = source.readString();
        this.status = source.readString();

        this.landmark = source.readString();
        this.line1 = source.readString();
        this.line2 = source.readString();
        this.segment = source.readString();
        this.mainstop = source.readString();
        this.minorstop = source.readString();
        this.worktime = source.readString();
        this.worktime1 = source.readString();
        this.len = source.readString();
        this.buscount = source.readString();
        this.buscreate = source.readString();
        this.price = source.readString();
        this.maxbuscount = source.readString();
        this.add_time = source.readString();
        this.route_type = source.readString();
        this.route_group = source.readString();
        this.sort_num = source.readString();
        this.line = source.readString();
    }

    /**
     * Stores each argument as given, with no checks. The 23 String parameters are positional, so
     * swapping two of them at a call site still compiles.
     */
    public ROUTES(Integer _id, String route_id, String route_name, String group_name, String route_index, String status, String landmark, String line1, String line2, String segment, String mainstop, String minorstop, String worktime, String worktime1, String len, String buscount, String buscreate, String price, String maxbuscount, String add_time, String route_type, String route_group, String sort_num, String line) {
        this._id = _id;
        this.route_id = route_id;
        this.route_name = route_name;
        this.group_name = group_name;
        this.route_index = route_index;
        this.status = status;
        this.landmark = landmark;
        this.line1 = line1;
        this.line2 = line2;
        this.segment = segment;
        this.mainstop = mainstop;
        this.minorstop = minorstop;
        this.worktime = worktime;
        this.worktime1 = worktime1;
        this.len = len;
        this.buscount = buscount;
        this.buscreate = buscreate;
        this.price = price;
        this.maxbuscount = maxbuscount;
        this.add_time = add_time;
        this.route_type = route_type;
        this.route_group = route_group;
        this.sort_num = sort_num;
        this.line = line;
    }

    /**
     * Copies the cursor's current row, so the cursor must already be moved onto a row. Columns are
     * looked up by name, so their order in the query does not matter. A query that leaves a column
     * out makes getColumnIndex return -1, which is not a valid index for the read that follows.
     */
    public ROUTES(Cursor c){
            // getInt returns a primitive that is autoboxed, so _id is never null on this path.
            this._id = c.getInt(c.getColumnIndex("_id"));
            this.route_id = c.getString(c.getColumnIndex("route_id"));
            this.route_name = c.getString(c.getColumnIndex("route_name"));
            this.group_name = c.getString(c.getColumnIndex("group_name"));
            this.route_index = c.getString(c.getColumnIndex("route_index"));
            this.status = c.getString(c.getColumnIndex("status"));
            this.landmark = c.getString(c.getColumnIndex("landmark"));
            this.line1 = c.getString(c.getColumnIndex("line1"));
            this.line2 = c.getString(c.getColumnIndex("line2"));
            this.segment = c.getString(c.getColumnIndex("segment"));
            this.mainstop = c.getString(c.getColumnIndex("mainstop"));
            this.minorstop = c.getString(c.getColumnIndex("minorstop"));
            this.worktime = c.getString(c.getColumnIndex("worktime"));
            this.worktime1 = c.getString(c.getColumnIndex("worktime1"));
            this.len = c.getString(c.getColumnIndex("len"));
            this.buscount = c.getString(c.getColumnIndex("buscount"));
            this.buscreate = c.getString(c.getColumnIndex("buscreate"));
            this.price = c.getString(c.getColumnIndex("price"));
            this.maxbuscount = c.getString(c.getColumnIndex("maxbuscount"));
            this.add_time = c.getString(c.getColumnIndex("add_time"));
            this.route_type = c.getString(c.getColumnIndex("route_type"));
            this.route_group = c.getString(c.getColumnIndex("route_group"));
            this.sort_num = c.getString(c.getColumnIndex("sort_num"));
            this.line = c.getString(c.getColumnIndex("line"));
    }

    /**
     * Returns the boxed id. It is null on an object made by the no-argument constructor until
     * set_id is called.
     */
    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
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

    public String getRoute_index() {
        return route_index;
    }

    public void setRoute_index(String route_index) {
        this.route_index = route_index;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getMainstop() {
        return mainstop;
    }

    public void setMainstop(String mainstop) {
        this.mainstop = mainstop;
    }

    public String getMinorstop() {
        return minorstop;
    }

    public void setMinorstop(String minorstop) {
        this.minorstop = minorstop;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public String getWorktime1() {
        return worktime1;
    }

    public void setWorktime1(String worktime1) {
        this.worktime1 = worktime1;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getBuscount() {
        return buscount;
    }

    public void setBuscount(String buscount) {
        this.buscount = buscount;
    }

    public String getBuscreate() {
        return buscreate;
    }

    public void setBuscreate(String buscreate) {
        this.buscreate = buscreate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMaxbuscount() {
        return maxbuscount;
    }

    public void setMaxbuscount(String maxbuscount) {
        this.maxbuscount = maxbuscount;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getRoute_type() {
        return route_type;
    }

    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }

    public String getRoute_group() {
        return route_group;
    }

    public void setRoute_group(String route_group) {
        this.route_group = route_group;
    }

    public String getSort_num() {
        return sort_num;
    }

    public void setSort_num(String sort_num) {
        this.sort_num = sort_num;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /**
     * Zero means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor replays. The flags argument
     * is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt takes an int, so a null _id is unboxed here and throws NullPointerException.
        // The String fields may be null, because writeString accepts null and readString returns
        // it.
        dest.writeInt(this._id);
        dest.writeString(this.route_id);
        dest.writeString(this.route_name);
        dest.writeString(this.group_name);
        dest.writeString(this.route_index);
        dest.writeString(this.status);

        dest.writeString(this.landmark);
        dest.writeString(this.line1);
        dest.writeString(this.line2);
        dest.writeString(this.segment);
        dest.writeString(this.mainstop);
        dest.writeString(this.minorstop);
        dest.writeString(this.worktime);
        dest.writeString(this.worktime1);
        dest.writeString(this.len);
        dest.writeString(this.buscount);
        dest.writeString(this.buscreate);
        dest.writeString(this.price);
        dest.writeString(this.maxbuscount);
        dest.writeString(this.add_time);
        dest.writeString(this.route_type);
        dest.writeString(this.route_group);
        dest.writeString(this.sort_num);
        dest.writeString(this.line);

    }

    // 用于创建Parcelable对象
    public static final Parcelable.Creator<ROUTES> CREATOR = new Creator<ROUTES>() {
        // Delegates to the Parcel constructor, so the read order is defined in one place.
        @Override
        public ROUTES createFromParcel(Parcel source) {
            return new ROUTES(source);
        }

        // Returns an array of the requested size filled with nulls, which Parcel uses when reading
        // typed arrays.
        @Override
        public ROUTES[] newArray(int size) {
            return new ROUTES[size];
        }
    };

    /**
     * Builds a JSONObject keyed by the column names. org.json's put removes the key when the value
     * is null, so null fields are missing from the result instead of appearing as JSON null.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_id",_id);
            jsonObject.put("route_id",route_id);
            jsonObject.put("route_name",route_name);
            jsonObject.put("group_name",group_name);
            jsonObject.put("route_index",route_index);
            jsonObject.put("status",status);
            jsonObject.put("landmark",landmark);

            jsonObject.put("line1",line1);
            jsonObject.put("line2",line2);
            jsonObject.put("segment",segment);
            jsonObject.put("mainstop",mainstop);
            jsonObject.put("minorstop",minorstop);

            jsonObject.put("worktime",worktime);
            jsonObject.put("worktime1",worktime1);
            jsonObject.put("len",len);
            jsonObject.put("buscount",buscount);
            jsonObject.put("buscreate",buscreate);

            jsonObject.put("price",price);
            jsonObject.put("maxbuscount",maxbuscount);
            jsonObject.put("add_time",add_time);
            jsonObject.put("route_type",route_type);
            jsonObject.put("route_group",route_group);

            jsonObject.put("sort_num",sort_num);
            jsonObject.put("line",line);

        }catch (JSONException e){
            // On a JSONException the partly filled object is dropped and null is returned, so
            // callers must check the result for null.
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Wraps every String field in single quotes but leaves _id bare. A null field prints inside
     * the quotes as the word null, e.g. route_name='null', while a null id prints as _id=null.
     */
    @Override
    public String toString() {
        return "ROUTES{" +
                "_id=" + _id +
                ", route_id='" + route_id + '\'' +
                ", route_name='" + route_name + '\'' +
                ", group_name='" + group_name + '\'' +
                ", route_index='" + route_index + '\'' +
                ", status='" + status + '\'' +
                ", landmark='" + landmark + '\'' +
                ", line1='" + line1 + '\'' +
                ", line2='" + line2 + '\'' +
                ", segment='" + segment + '\'' +
                ", mainstop='" + mainstop + '\'' +
                ", minorstop='" + minorstop + '\'' +
                ", worktime='" + worktime + '\'' +
                ", worktime1='" + worktime1 + '\'' +
                ", len='" + len + '\'' +
                ", buscount='" + buscount + '\'' +
                ", buscreate='" + buscreate + '\'' +
                ", price='" + price + '\'' +
                ", maxbuscount='" + maxbuscount + '\'' +
                ", add_time='" + add_time + '\'' +
                ", route_type='" + route_type + '\'' +
                ", route_group='" + route_group + '\'' +
                ", sort_num='" + sort_num + '\'' +
                ", line='" + line + '\'' +
                '}';
    }
}
