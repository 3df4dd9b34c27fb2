/*
 * Sends a RequestData to the host currently chosen by the shared HostManager, as a plain JSON body
 * or as a multipart form with files, or fetches a URL with GET; each call returns an Observable of
 * the parsed JSONObject.
 */
package com.lanvolin.squirrelaccountbook.net;

import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONObject;

import rx.Observable;

public class Api extends BaseApi {
    public static ApiService apiService = getRetrofit().create(ApiService.class);

    public static Observable<JSONObject> startRequest(RequestData request) {
        Utils.debug("==request==--Host----->" + mHostManager.getCurrentHost() + "---id->" + request.getRequestId());
        // Passing the current host as the URL targets the host chosen now, not the base URL fixed
        // when the Retrofit instance was first built.
        return apiService.startRequest(request, mHostManager.getCurrentHost());
    }

    public static Observable<JSONObject> startUploadFile(RequestData request) {
        Utils.debug("==request(有文件)==---Host----->" + mHostManager.getCurrentHost() + "---id-->" + request.getRequestId());
        // A service proxy is made on each upload from the cached file Retrofit, so the multipart
        // converter applies.
        return getFileRetrofit().create(ApiService.class).startRequest(request, mHostManager.getCurrentHost());
    }

    public static Observable<JSONObject> startGetRequest(String url) {
        return apiService.startGetRequest(url);
    }
}
