/*
 * Stand-in for Umeng socialize, the share SDK (com.umeng.socialize), which no registry reachable
 * from this build serves. No share platform is available here, so every share ends with a
 * failure code.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Shares content to a platform.
 */
public interface UMSocialService {

    void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);
}
