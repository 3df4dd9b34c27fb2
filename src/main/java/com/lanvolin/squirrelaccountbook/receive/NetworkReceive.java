/*
 * Keeps MeApplication.NETWORK_STATE in step with connectivity broadcasts. It holds the active
 * network's ConnectivityManager type, such as TYPE_WIFI, while connected, and -1 when no network
 * is active or the active one is not connected.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

public class NetworkReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null) {//无网络连接
            MeApplication.NETWORK_STATE = -1;
        } else {
            if (info.isConnected()) {
                //有网络
                MeApplication.NETWORK_STATE = info.getType();
            } else {
                //无网络
                MeApplication.NETWORK_STATE = -1;
            }
        }
    }

}
