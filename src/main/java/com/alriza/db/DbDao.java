/*
 * Writes route-search history through SugarRecord and returns it as maps keyed "route_id" and
 * "route_name". Each insert first deletes entries with the same name, so the list holds one entry
 * per name.
 */
package com.alriza.db;

import android.content.Context;

import com.alriza.bus.entity.sugar.RouteSearchHistoryEntity;
import com.alriza.entity.HistoricalRoutes;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The old screens' searched routes, kept as the current version's RouteSearchHistoryEntity records,
 * newest first.
 */
public class DbDao {

    /**
     * Moves the route to the top: an earlier entry of the same name is replaced.
     */
    public static Long insertHistoricalFav(Context context, HistoricalRoutes route) {
        // The match is on name alone, so an earlier entry with the same name but a different route
        // id is also removed.
        deleteFromRouteName(context, route.getRouteName());
        RouteSearchHistoryEntity entity = new RouteSearchHistoryEntity();
        entity.setRouteid(route.getRouteId());
        entity.setRoutename(route.getRouteName());
        // The insert time in milliseconds is the only ordering key that queryHistoricalFav uses.
        entity.setInsertTime(System.currentTimeMillis());
        return SugarRecord.save(entity);
    }

    public static ArrayList<HashMap<String, String>> queryHistoricalFav(Context context) {
        ArrayList<HashMap<String, String>> routes = new ArrayList<HashMap<String, String>>();
        // "inserttime" is the column name Sugar gives the insertTime field.
        for (RouteSearchHistoryEntity entity : SugarRecord.listAll(RouteSearchHistoryEntity.class, "inserttime DESC")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("route_id", entity.getRouteid());
            map.put("route_name", entity.getRoutename());
            routes.add(map);
        }
        return routes;
    }

    public static int deleteFromRouteName(Context context, String routeName) {
        // Returns how many entries were removed; the result is 0 when the name is not present.
        return SugarRecord.deleteAll(RouteSearchHistoryEntity.class, "routename = ?", routeName);
    }
}
