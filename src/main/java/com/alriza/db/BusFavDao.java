/*
 * Translates between the old screens' BusInfoFav objects and the Sugar-backed FavEntity records.
 * Reads go through SugarRecord.listAll and then one STATIONS query per favourite on a single BusDB
 * connection that is closed at the end. Count, insert and delete go through SugarRecord only. keys
 * builds the shared where-arguments, so the text-to-number direction rule has to match
 * insertBusFav's. getLastFav chains ifBusInfoFaved and insertBusFav so that nothing is stored
 * twice.
 */
package com.alriza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alriza.bus.db.BusDB;
import com.alriza.bus.entity.sugar.FavEntity;
import com.alriza.entity.BusInfoFav;
import com.orm.SugarRecord;

import java.util.ArrayList;

/**
 * The old screens' favourite stops, kept as the current version's FavEntity records: direct "MT" is
 * direction 1 and "MO" direction 0, direct_detail is the title. A stop is matched on route, stop and
 * direction; its segment and sequence come from the STATIONS table.
 */
public class BusFavDao {

    public static ArrayList<BusInfoFav> getBusFav(Context context) {
        ArrayList<BusInfoFav> favs = new ArrayList<BusInfoFav>();
        // The connection is opened once for the whole loop and closed in finally, so a query that
        // throws still releases it.
        SQLiteDatabase db = BusDB.getDB(context);
        try {
            for (FavEntity f : SugarRecord.listAll(FavEntity.class)) {
                BusInfoFav fav = new BusInfoFav();
                fav.setRouteId(f.getRouteid());
                fav.setRouteName(f.getRoutename());
                fav.setStationId(f.getStationid());
                fav.setStationName(f.getStationname());
                // Any stored direction other than 1 reads back as "MO"; for example 0 or 2 both
                // give "MO".
                fav.setDirect(f.getDirection() == 1 ? "MT" : "MO");
                fav.setDirect_detail(f.getTitle());
                // The numeric direction is passed as text through string concatenation; for
                // example 1 becomes "1".
                Cursor c = db.rawQuery("select segment_id, station_seq from STATIONS where route_id = ? and station_id = ? and direction = ?",
                        new String[]{f.getRouteid(), f.getStationid(), f.getDirection() + ""});
                // With no matching STATIONS row, segmentId and searchStationSeq stay null and the
                // favourite is still added. With several matching rows, only the first is used.
                if (c.moveToFirst()) {
                    fav.setSegmentId(c.getString(0));
                    fav.setSearchStationSeq(c.getString(1));
                }
                c.close();
                favs.add(fav);
            }
        } finally {
            db.close();
        }
        return favs;
    }

    public static int ifBusInfoFaved(Context context, BusInfoFav fav) {
        // SugarRecord.count returns a long, which is narrowed to int here; callers treat any
        // nonzero value as already kept.
        return (int) SugarRecord.count(FavEntity.class, "ROUTEID = ? and STATIONID = ? and DIRECTION = ?", keys(fav));
    }

    public static long insertBusFav(Context context, BusInfoFav fav) {
        FavEntity f = new FavEntity();
        f.setRouteid(fav.getRouteId());
        f.setRoutename(fav.getRouteName());
        f.setStationid(fav.getStationId());
        f.setStationname(fav.getStationName());
        // Only an exact "MT" stores direction 1; any other value, null included, stores 0.
        f.setDirection("MT".equals(fav.getDirect()) ? 1 : 0);
        f.setTitle(fav.getDirect_detail());
        return SugarRecord.save(f);
    }

    public static long deleteBusFav(Context context, BusInfoFav fav) {
        // Removes every matching record, so duplicates go together; the int count is widened to
        // long.
        return SugarRecord.deleteAll(FavEntity.class, "ROUTEID = ? and STATIONID = ? and DIRECTION = ?", keys(fav));
    }

    /**
     * Takes over the favourites of the 1.5.1 database (FormerDbHelper), those not kept already.
     */
    public static void getLastFav(Context context, ArrayList<BusInfoFav> favs) {
        for (BusInfoFav fav : favs) {
            // Within one call, a repeated entry in favs is inserted once and then counted as kept
            // on its next turn.
            if (ifBusInfoFaved(context, fav) == 0) {
                insertBusFav(context, fav);
            }
        }
    }

    private static String[] keys(BusInfoFav fav) {
        // The direction mapping must stay the same as in insertBusFav, or lookups and deletes will
        // miss saved records.
        return new String[]{fav.getRouteId(), fav.getStationId(), "MT".equals(fav.getDirect()) ? "1" : "0"};
    }
}
