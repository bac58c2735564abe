/*
 * Holds one static Retrofit built by init, from which every interface is created through call;
 * init must run before call, or retrofit is still null. Each request goes through an interceptor.
 * It sets the APPVERSION header, and also vtoken when DeviceInfo returns one, reading the static
 * context at request time.
 */
package com.alriza.bus.rhttp;

import android.content.Context;

import com.alriza.bus.util.DeviceInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 所有接口共用的Retrofit，请求都带上APPVERSION和vtoken头
 */
public class HttpService {

    public static final String BASE_URL = "http://transit.example/";
    public static Context context;
    private static Retrofit retrofit;

    public static void init(final String appVersion) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any value already on the request instead of adding a
                        // second one.
                        Request.Builder builder = chain.request().newBuilder().header("APPVERSION", appVersion);
                        String vtoken = DeviceInfo.getVtoken(context);
                        if (vtoken != null) {
                            builder.header("vtoken", vtoken);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <T> T call(Class<T> service) {
        // Builds a new proxy on each call; the client and converters are shared.
        return retrofit.create(service);
    }
}
