/*
 * Same encrypted-String pattern: the caller's map becomes the query and DecryptUtil decrypts the
 * reply; Result has no fields.
 */
package com.alriza.bus.rhttp;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 各站还有几站来车（normal="routeid,segmentid,stationseq|…", timeStam, token，可选kuaiche, kongtiao），
 * 回复是加密的文本{routeid:{stationseq:{"station_count_remain":n}|{"error":…}}}，由DecryptUtil解密
 */
public interface MoreStationsInterface {

    @GET("new/api_bus_morestations.php")
    Observable<String> load(@QueryMap Map<String, String> map);

    /**
     * 一站的回复
     */
    class Result {
    }
}
