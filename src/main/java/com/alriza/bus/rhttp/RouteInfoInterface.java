/*
 * Declares a Retrofit GET that sends route as a query parameter and emits the body as a String.
 */
package com.alriza.bus.rhttp;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface RouteInfoInterface {

    @GET("api_route_info.php")
    Observable<String> query(@Query("route") String route);
}
