/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry reachable from this
 * build serves. It answers as the SDK does on a phone with WeChat, where the person agrees to
 * sign in: a SendAuth.Req opens the app's wxapi.WXEntryActivity with a fresh code.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {
}
