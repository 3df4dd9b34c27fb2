/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry reachable from this
 * build serves. It answers as the SDK does on a device without WeChat: requests are not sent and
 * no response ever arrives.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledWXAPI();
    }

    /**
     * The API as seen on a device without WeChat: nothing can be registered or sent, and since
     * WeChat never starts the app, no intent carries a request or response.
     */
    private static class NotInstalledWXAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
