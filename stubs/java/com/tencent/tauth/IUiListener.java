/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does when QQ sign-in is not
 * available: every call reports an error to its listener and no session is ever made.
 */
package com.tencent.tauth;

public interface IUiListener {

    /**
     * response is the reply, as a JSONObject.
     */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
