/*
 * Sends the caller's map as form fields in a POST to feedbackuser.php and lets Gson turn the JSON
 * reply into Result.
 */
package com.alriza.bus.rhttp;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 意见反馈，与注册(DDInterface)同一接口，a=save
 */
public interface FeedbackInterface {

    @FormUrlEncoded
    @POST("feedbackuser.php")
    Observable<Result> commit(@FieldMap Map<String, String> params);

    /**
     * error为0表示成功，否则data是给用户看的原因
     */
    class Result {
        /**
         * An int here, unlike the String error of ShiWuInterface.Result1.
         */
        private int error;
        private String data;

        public int getError() {
            return error;
        }

        public String getData() {
            return data;
        }
    }
}
