package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;

import com.lanvolin.squirrelaccountbook.net.HostManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Posts a request with files the way net/FileConverterFactory does: a multipart form with the
 * request in "json" and one part per file, named by its map key.
 */
public class HttpFileUpTool {

    public interface backListener {
        void back(JSONObject json);
    }

    /**
     * Blocks, so call it off the main thread. url null means the current API host. The listener
     * runs on activity's UI thread (directly if activity is null); a reply that is empty or not
     * JSON comes as {result: -1}. Network failures throw.
     */
    public static void post(String url, String json, Map<String, File> files, final backListener listener,
                            Activity activity) throws IOException {
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
        body.addFormDataPart("json", json);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            if (file.exists()) {
                body.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                Utils.debug("---文件上传失败，未找到文件---");
            }
        }
        Request request = new Request.Builder()
                .url(url == null ? HostManager.getInstence().getCurrentHost() : url)
                .post(body.build())
                .build();
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        JSONObject result;
        try {
            result = new JSONObject(reply);
        } catch (JSONException e) {
            result = new JSONObject();
            try {
                result.put("result", -1);
            } catch (JSONException ignored) {
            }
        }
        final JSONObject response = result;
        if (activity == null) {
            listener.back(response);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.back(response);
                }
            });
        }
    }
}
