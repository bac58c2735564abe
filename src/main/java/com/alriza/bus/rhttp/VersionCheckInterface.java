/*
 * Declares a form-encoded Retrofit POST that sends pf, product and token as form fields. Its
 * Observable emits the response body as a String.
 */
package com.alriza.bus.rhttp;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface VersionCheckInterface {

    @FormUrlEncoded
    @POST("api/ver.php")
    Observable<String> check(
           @Field("pf") String pf,
           @Field("product") String product,
           @Field("token") String token
        );
}
