/*
 * Declares a Retrofit GET that appends uid to a fixed query and returns a Call yielding the String
 * body.
 */
package com.alriza.bus.rhttp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DDInterface {

    @GET("feedbackuser.php?a=new")
    Call<String> regist(@Query("uid")String uid);

}
