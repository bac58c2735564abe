/*
 * Reads, counts, deletes and inserts STATIONS rows on a BusDB connection that each method opens
 * and closes in finally. Rows read back as StationsEntity objects ordered for display. The insert
 * path works out a direction value that the old data lacks; BusFavDao and RoutesDao later read
 * that value.
 */
package com.alriza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alriza.bus.db.BusDB;
import com.alriza.bus.db.STATIONS;
import com.alriza.entity.StationsEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The old screens' stop table: the STATIONS table of the bundled qingdaobus.db (BusDB), read through
 * com.alriza.bus.db.STATIONS.
 */
public class StationsDao {

    /**
     * The stops of a route in travel order: the direction-1 segment first, each by sequence.
     */
    public static ArrayList<StationsEntity> getStationsByRouteId(Context context, String routeId) {
        ArrayList<StationsEntity> stations = new ArrayList<StationsEntity>();
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            // Descending direction puts direction 1 first, and station_seq is cast to integer so
            // that "10" follows "9".
            Cursor c = db.rawQuery("select * from STATIONS where route_id = ? order by direction desc, cast(station_seq as integer)",
                    new String[]{routeId});
            while (c.moveToNext()) {
                STATIONS s = new STATIONS(c);
                StationsEntity e = new StationsEntity();
                e.setStation_id(s.getStation_id());
                e.setStation_name(s.getStation_name());
                e.setStation_type(s.getStation_type());
                e.setStation_seq(s.getStation_seq());
                e.setRoute_id(s.getRoute_id());
                e.setRoute_name(s.getRoute_name());
                e.setSegment_id(s.getSegment_id());
                e.setGroupName(s.getGroup_name());
                stations.add(e);
            }
            c.close();
        } finally {
            db.close();
        }
        return stations;
    }

    /**
     * Only the route id of the entity is used, so the result is the number of stops on the whole
     * route.
     */
    public static int ifStationsExist(Context context, StationsEntity entity) {
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            Cursor c = db.rawQuery("select count(*) from STATIONS where route_id = ?", new String[]{entity.getRoute_id()});
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            return count;
        } finally {
            db.close();
        }
    }

    public static int deleteStationsInfo(Context context, StationsEntity entity) {
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            // Deletes every stop of the route in both directions and returns the number of rows
            // removed.
            return db.delete("STATIONS", "route_id = ?", new String[]{entity.getRoute_id()});
        } finally {
            db.close();
        }
    }

    /**
     * The old data has no direction: a route's first segment in the list is direction 1, any other 0.
     */
    public static void insertStationsInfos(Context context, ArrayList<StationsEntity> stations) {
        // Maps each route id to the segment id of its first stop seen in this call. The map is
        // local, so "first" is judged only within this list.
        HashMap<String, String> firstSegment = new HashMap<String, String>();
        SQLiteDatabase db = BusDB.getDB(context);
        db.beginTransaction();
        try {
            for (StationsEntity s : stations) {
                // Only the first occurrence is recorded; later segments of the same route never
                // replace it.
                if (!firstSegment.containsKey(s.getRoute_id())) {
                    firstSegment.put(s.getRoute_id(), s.getSegment_id());
                }
                ContentValues v = new ContentValues();
                v.put("route_id", s.getRoute_id());
                v.put("station_name", s.getStation_name());
                v.put("station_id", s.getStation_id());
                v.put("segment_id", s.getSegment_id());
                v.put("station_type", s.getStation_type());
                v.put("station_seq", s.getStation_seq());
                v.put("route_name", s.getRoute_name());
                v.put("group_name", s.getGroupName());
                // For example, stops with segments A, A, B on one route get directions 1, 1 and 0.
                v.put("direction", firstSegment.get(s.getRoute_id()).equals(s.getSegment_id()) ? 1 : 0);
                db.insert("STATIONS", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, an exception here rolls back every stop of the
            // batch.
            db.endTransaction();
            db.close();
        }
    }
}
