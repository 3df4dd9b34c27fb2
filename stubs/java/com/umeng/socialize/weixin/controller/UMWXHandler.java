/*
 * Stand-in for Umeng socialize, the share SDK (com.umeng.socialize), which no registry reachable
 * from this build serves. No share platform is available here, so every share ends with a
 * failure code.
 */
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

/**
 * Adds WeChat (friends, or moments with setToCircle(true)) as a share platform. WeChat is not
 * available here, so adding it changes nothing.
 */
public class UMWXHandler {

    private boolean toCircle;

    public UMWXHandler(Activity activity, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void addToSocialSDK() {
    }
}
