/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does when QQ sign-in is not
 * available: every call reports an error to its listener and no session is ever made.
 */
package com.tencent.connect.auth;

/**
 * The app's QQ session. It holds only the app id, since no sign-in ever completes.
 */
public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
