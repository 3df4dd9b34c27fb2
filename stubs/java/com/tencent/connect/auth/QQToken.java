/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does on a phone with QQ, where
 * the person agrees to sign in: login and the profile answer their listeners at once.
 */
package com.tencent.connect.auth;

/**
 * The app's QQ session: the app id, and once signed in, the account's openid.
 */
public class QQToken {

    private final String appId;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
