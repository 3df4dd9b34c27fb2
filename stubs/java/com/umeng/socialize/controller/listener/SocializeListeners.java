/*
 * Stand-in for Umeng socialize, the share SDK (com.umeng.socialize), which no registry reachable
 * from this build serves. No share platform is available here, so every share ends with a
 * failure code.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {

        void onStart();

        /**
         * eCode is 200 when the share succeeded.
         */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
