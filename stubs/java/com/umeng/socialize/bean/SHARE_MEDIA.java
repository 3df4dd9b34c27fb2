/*
 * Stand-in for Umeng socialize, the share SDK (com.umeng.socialize), which no registry reachable
 * from this build serves. No share platform is available here, so every share ends with a
 * failure code.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    SINA
}
