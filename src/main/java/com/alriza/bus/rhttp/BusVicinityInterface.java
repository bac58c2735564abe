/*
 * Same pattern as the route query: the query comes from the caller's map, and the encrypted String
 * reply goes to DecryptUtil; Result describes one decrypted station entry.
 */
package com.alriza.bus.rhttp;

import com.alriza.bus.entity.Routes;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 附近的站点（longitude, latitude, timeStam, token），由近到远；回复是加密的文本，由DecryptUtil解密
 */
public interface BusVicinityInterface {

    @GET("new/api_bus_vicinity.php")
    Observable<String> load(@QueryMap Map<String, String> map);

    /**
     * 一个站点：站名、距离(米)和经过它的线路
     */
    class Result {

        private String stationname;
        private String distance;
        /**
         * Empty by default, so a station without a route key still gives a list to iterate.
         */
        private ArrayList<Routes> route = new ArrayList<>();

        public String getStationname() {
            return stationname;
        }

        public String getDistance() {
            return distance;
        }

        public ArrayList<Routes> getRoute() {
            return route;
        }
    }
}
