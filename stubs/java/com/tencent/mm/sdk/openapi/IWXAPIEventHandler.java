/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry reachable from this
 * build serves. It answers as the SDK does on a phone with WeChat, where the person agrees to
 * sign in: a SendAuth.Req opens the app's wxapi.WXEntryActivity with a fresh code.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
