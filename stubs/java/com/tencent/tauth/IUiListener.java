/*
 * Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
 * registry reachable from this build serves. It answers as the SDK does on a phone with QQ, where
 * the person agrees to sign in: login and the profile answer their listeners at once.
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
