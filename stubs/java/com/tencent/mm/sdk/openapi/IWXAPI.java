/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry reachable from this
 * build serves. It answers as the SDK does on a phone with WeChat, where the person agrees to
 * sign in: a SendAuth.Req opens the app's wxapi.WXEntryActivity with a fresh code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Registers the app with WeChat; false when that is not possible.
     */
    boolean registerApp(String appId);

    /**
     * Sends req to WeChat; false when it was not sent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Hands a request or response that WeChat delivered in intent to handler; false when intent
     * carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
