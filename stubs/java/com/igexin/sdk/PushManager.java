/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry reachable from this build
 * serves. The push service is not rebuilt: initialize only records the context, and nothing is
 * contacted, so no client id ever arrives.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
