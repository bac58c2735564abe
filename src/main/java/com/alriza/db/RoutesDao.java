/*
 * Every method opens its own BusDB connection and closes it in finally, so no connection outlives
 * a call. Reads pass each ROUTES row through toEntity, which also queries STATIONS on the same
 * open connection to turn the segment value into a JSON list. insertRoutesInfos writes a whole
 * batch inside one transaction. The count and delete helpers key only on route_id.
 */
package com.alriza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alriza.bus.db.BusDB;
import com.alriza.bus.db.ROUTES;
import com.alriza.entity.RoutesEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The old screens' route table: the ROUTES table of the bundled qingdaobus.db (BusDB), read through
 * com.alriza.bus.db.ROUTES.
 */
public class RoutesDao {

    public static ArrayList<RoutesEntity> getRoutes(Context context) {
        ArrayList<RoutesEntity> routes = new ArrayList<RoutesEntity>();
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            // sort_num is cast to integer so that "10" sorts after "9" and not after "1"; routes
            // with equal numbers are ordered by name.
            Cursor c = db.rawQuery("select * from ROUTES order by cast(sort_num as integer), route_name", null);
            while (c.moveToNext()) {
                // toEntity runs its own STATIONS query on this db, so it has to run before the
                // finally block closes the connection.
                routes.add(toEntity(db, new ROUTES(c)));
            }
            c.close();
        } finally {
            db.close();
        }
        return routes;
    }

    /**
     * Despite its name, every caller passes a route id. Null when the route is not in the table.
     */
    public static RoutesEntity getRouteEntityFromRouteName(Context context, String routeId) {
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            Cursor c = db.rawQuery("select * from ROUTES where route_id = ?", new String[]{routeId});
            // If several rows share the id, only the first is returned.
            RoutesEntity entity = c.moveToFirst() ? toEntity(db, new ROUTES(c)) : null;
            c.close();
            return entity;
        } finally {
            db.close();
        }
    }

    public static int ifRoutesExist(Context context, RoutesEntity entity) {
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            Cursor c = db.rawQuery("select count(*) from ROUTES where route_id = ?", new String[]{entity.getRoute_id()});
            // count(*) always yields exactly one row, so the result of moveToFirst does not need
            // checking.
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            return count;
        } finally {
            db.close();
        }
    }

    public static int deleteRoutesInfo(Context context, RoutesEntity entity) {
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            // Removes every row with this route id and returns how many were removed, which is 0
            // if there were none.
            return db.delete("ROUTES", "route_id = ?", new String[]{entity.getRoute_id()});
        } finally {
            db.close();
        }
    }

    public static void insertRoutesInfos(Context context, ArrayList<RoutesEntity> routes) {
        SQLiteDatabase db = BusDB.getDB(context);
        // If an exception ends the loop, setTransactionSuccessful is skipped and endTransaction
        // rolls back the whole batch.
        db.beginTransaction();
        try {
            for (RoutesEntity r : routes) {
                ContentValues v = new ContentValues();
                v.put("route_id", r.getRoute_id());
                v.put("route_name", r.getRoute_name());
                v.put("group_name", r.getGroupName());
                v.put("route_index", r.getRoute_index());
                v.put("status", r.getStatus());
                v.put("landmark", r.getLandmark());
                v.put("line1", r.getLine1());
                v.put("line2", r.getLine2());
                // The entity's segmentId is stored in the "segment" column exactly as given,
                // whether it is a JSON list or a plain id.
                v.put("segment", r.getSegmentId());
                v.put("mainstop", r.getMainstop());
                v.put("minorstop", r.getMinorstop());
                v.put("worktime", r.getWorktime());
                v.put("worktime1", r.getWorktime1());
                v.put("len", r.getLen());
                v.put("buscount", r.getBuscount());
                v.put("buscreate", r.getBuscreate());
                v.put("price", r.getPrice());
                v.put("maxbuscount", r.getMaxbuscount());
                v.put("add_time", r.getAddTime());
                v.put("route_type", r.getRouteType());
                v.put("sort_num", r.getSortNum());
                v.put("line", r.getLine());
                // No check is made for an existing route_id before inserting.
                db.insert("ROUTES", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private static RoutesEntity toEntity(SQLiteDatabase db, ROUTES r) {
        RoutesEntity e = new RoutesEntity();
        e.setRoute_id(r.getRoute_id());
        e.setRoute_name(r.getRoute_name());
        e.setGroupName(r.getGroup_name());
        e.setRoute_index(r.getRoute_index());
        e.setStatus(r.getStatus());
        e.setLandmark(r.getLandmark());
        e.setLine1(r.getLine1());
        e.setLine2(r.getLine2());
        e.setMainstop(r.getMainstop());
        e.setMinorstop(r.getMinorstop());
        e.setWorktime(r.getWorktime());
        e.setWorktime1(r.getWorktime1());
        e.setLen(r.getLen());
        e.setBuscount(r.getBuscount());
        e.setBuscreate(r.getBuscreate());
        e.setPrice(r.getPrice());
        e.setMaxbuscount(r.getMaxbuscount());
        e.setAddTime(r.getAdd_time());
        e.setRouteType(r.getRoute_type());
        e.setSortNum(r.getSort_num());
        e.setLine(r.getLine());
        // A null segment is treated as empty text, which also becomes the fallback value in
        // segments.
        String segment = r.getSegment() == null ? "" : r.getSegment();
        // A value beginning with "[" is taken to be the JSON list already and is kept as is;
        // anything else is rebuilt. For example, "[{...}]" is kept, while "123" goes to segments.
        e.setSegmentId(segment.startsWith("[") ? segment : segments(db, r.getRoute_id(), segment));
        return e;
    }

    /**
     * The current data keeps one segment id per route and one per direction in STATIONS: the old
     * screens' segment list names the direction-1 segment type "1" and the other type "2".
     */
    private static String segments(SQLiteDatabase db, String routeId, String segment) {
        JSONArray array = new JSONArray();
        try {
            // Ordering by direction descending puts the direction-1 segment first, so the "type"
            // "1" entry leads the array.
            Cursor c = db.rawQuery("select distinct segment_id, direction from STATIONS where route_id = ? order by direction desc",
                    new String[]{routeId});
            while (c.moveToNext()) {
                // For example, rows (A, 1) and (B, 0) give
                // [{"segment":"A","type":"1"},{"segment":"B","type":"2"}]. Any direction other
                // than 1 yields "2".
                array.put(new JSONObject().put("segment", c.getString(0)).put("type", c.getInt(1) == 1 ? "1" : "2"));
            }
            c.close();
            if (array.length() == 0) {
                // When STATIONS has no rows for the route, the ROUTES segment value becomes a
                // single type "1" entry.
                array.put(new JSONObject().put("segment", segment).put("type", "1"));
            }
        } catch (JSONException e) {
            // After a JSONException, the entries built so far are still returned.
            e.printStackTrace();
        }
        return array.toString();
    }
}
