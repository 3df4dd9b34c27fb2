/*
 * Stand-in for Umeng analytics (com.umeng.analytics). The registry serves only versions 6.0.1
 * and 6.1.0, which lack updateOnlineConfig that the app calls. The analytics service is not
 * rebuilt: nothing is counted or sent, so every call returns without effect.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}
