/*
 * Stand-in for the Tencent XG push SDK's background service (com.tencent.android.tpush.service),
 * which no registry reachable from this build serves. The push service is not rebuilt: the app
 * may start it, and it stops itself at once.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
