/*
 * The reply is declared as String so the encrypted body arrives untouched for DecryptUtil; the
 * query is built from the caller's map, and Result is the shape of the decrypted reply.
 */
package com.alriza.bus.rhttp;

import com.alriza.bus.entity.BusRouteStationEntity;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 整条线路的实时车辆（routeId, segmentId, token, timeStam，可选stationseq, kuaiche, kongtiao），
 * 回复是加密的文本，由DecryptUtil解密
 */
public interface BusRouteQueryInterface {

    @GET("new/api_bus_route.php")
    Observable<String> load(@QueryMap Map<String, String> map);

    /**
     * 线路上的车辆位置和下次刷新的间隔（秒）
     */
    class Result {

        /**
         * Starts as an empty list, so a decrypted reply without a bus key leaves an empty list
         * rather than null.
         */
        private ArrayList<BusRouteStationEntity> bus = new ArrayList<>();
        private String nexttime;

        public ArrayList<BusRouteStationEntity> getBus() {
            return bus;
        }

        public void setBus(ArrayList<BusRouteStationEntity> bus) {
            this.bus = bus;
        }

        public String getNexttime() {
            return nexttime;
        }

        public void setNexttime(String nexttime) {
            this.nexttime = nexttime;
        }
    }
}
