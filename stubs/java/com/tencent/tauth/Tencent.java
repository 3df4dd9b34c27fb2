/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does on a phone with QQ, where
 * the person agrees to sign in: login and the profile answer their listeners at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** Error code reported when QQ sign-in is not available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private final QQToken qqToken;
    private final Context context;

    private Tencent(String appId, Context context) {
        qqToken = new QQToken(appId);
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Signs in the QQ account of this phone (kept in the preferences "qq"), as QQ does once the
     * person agrees: listener gets its openid for this app, which the token keeps for the profile,
     * a new access token and expires_in.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences account = context.getSharedPreferences("qq", Context.MODE_PRIVATE);
        if (!account.contains("id")) {
            account.edit().putString("id", UUID.randomUUID().toString()).apply();
        }
        String key = qqToken.getAppId() + ":" + account.getString("id", "");
        qqToken.setOpenId(UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", "").toUpperCase());
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", qqToken.getOpenId())
                    .put("access_token", accessToken).put("expires_in", 7776000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
