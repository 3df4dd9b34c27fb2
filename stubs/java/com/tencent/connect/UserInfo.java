/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does when QQ sign-in is not
 * available: every call reports an error to its listener and no session is ever made.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Reads the signed-in QQ user's profile.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Reports at once to listener that the profile cannot be read, as no session exists.
     */
    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(Tencent.ERROR_NOT_AVAILABLE, "QQ not signed in", token.getAppId()));
    }
}
