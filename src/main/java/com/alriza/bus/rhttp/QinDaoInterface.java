/*
 * Declares a parameterless Retrofit GET with a fixed query string that emits the body as a String.
 */
package com.alriza.bus.rhttp;

import retrofit2.http.GET;

import rx.Observable;

public interface QinDaoInterface {

    @GET("api/bmaegean.php?a=jsonlist")
    Observable<String> load();

}
