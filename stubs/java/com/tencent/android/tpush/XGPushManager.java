/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry reachable
 * from this build serves. The push service is not rebuilt and nothing is contacted, so every
 * registration fails as it would with the service unreachable.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    /** Error code reported when the push service cannot be reached. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, ERROR_SERVICE_UNAVAILABLE, "push service not available");
        }
    }
}
