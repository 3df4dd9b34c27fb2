/*
 * Lazily builds two Retrofit instances that differ only in their converter factory: one sends a
 * text body and the other a multipart form, and both parse responses into a JSONObject. They share
 * one OkHttpClient and the HostManager singleton. The base URL is the host that is current at the
 * first build, while callers pass the full host URL with each request.
 */
package com.lanvolin.squirrelaccountbook.net;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public class BaseApi {

    private static Retrofit mRetrofit;
    private static Retrofit mFileRetrofit;
    /**
     * Shared by both Retrofit instances, so the 30-second connect timeout set in either getter
     * applies to every call.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    public static HostManager mHostManager = HostManager.getInstence();

    protected static Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(mHostManager.getCurrentHost())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new ResponseConverterFactory())
                    .client(mOkHttpClient)
                    .build();
        }
        return mRetrofit;
    }

    protected static Retrofit getFileRetrofit() {
        if (mFileRetrofit == null) {
            mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            mFileRetrofit = new Retrofit.Builder()
                    .baseUrl(mHostManager.getCurrentHost())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new FileConverterFactory())
                    .client(mOkHttpClient)
                    .build();
        }
        return mFileRetrofit;
    }
}
