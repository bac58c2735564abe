/*
 * Declares a parameterless Retrofit GET whose Observable emits the response body as a String.
 */
package com.alriza.bus.rhttp;

import retrofit2.http.GET;

import rx.Observable;

public interface FastBusRouteInterface {

    @GET("update/route.php")
    Observable<String> getFastBusRoute();
}
