/*
 * Stand-in for Umeng socialize, the share SDK (com.umeng.socialize), which no registry reachable
 * from this build serves. No share platform is available here, so every share ends with a
 * failure code.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMServiceFactory {

    /** Result code of a share to a platform that is not available. */
    public static final int ERROR_PLATFORM_NOT_AVAILABLE = 40000;

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            @Override
            public void postShare(Activity activity, SHARE_MEDIA platform,
                    SocializeListeners.SnsPostListener listener) {
                listener.onStart();
                listener.onComplete(platform, ERROR_PLATFORM_NOT_AVAILABLE, new SocializeEntity());
            }
        };
    }
}
