/*
 * Retrofit interface whose methods take the full target URL per call: one posts a RequestData
 * body, the other performs a plain GET.
 */
package com.lanvolin.squirrelaccountbook.net;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Url;

import rx.Observable;

public interface ApiService {

    @POST
    Observable<JSONObject> startRequest(@Body RequestData request, @Url String api);

    @GET
    Observable<JSONObject> startGetRequest(@Url String api);
}
