/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does on a phone with QQ, where
 * the person agrees to sign in: login and the profile answer their listeners at once.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in QQ user's profile.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers listener with the nickname and picture of the account the token signed in, or an
     * error when it signed in none.
     */
    public void getUserInfo(IUiListener listener) {
        String openId = token.getOpenId();
        if (openId == null) {
            listener.onError(new UiError(Tencent.ERROR_NOT_AVAILABLE, "QQ not signed in", token.getAppId()));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户" + openId.substring(28))
                    .put("figureurl_qq_2", "https://thirdqq.qlogo.cn/avatar/" + openId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
