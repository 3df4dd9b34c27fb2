/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does when QQ sign-in is not
 * available: every call reports an error to its listener and no session is ever made.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** Error code reported when QQ sign-in is not available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Reports at once to listener that sign-in is not available.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ login not available", null));
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
