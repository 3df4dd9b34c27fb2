/*
 * Starts third-party sign-in through the WeChat and QQ SDKs. The constructor registers a WeChat
 * API handle and creates a Tencent instance, so both fields are ready before either login method
 * runs. doWXLogin only sends an authorization request, while doQQLogin hands a fresh
 * BaseIUListener to the QQ login call. That listener gathers the openid, nickname and photo URL,
 * asks once for the user profile when any of them is missing, and reports a SanFangUserInfo or
 * null through the caller's callback.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;

import com.lanvolin.squirrelaccountbook.bean.SanFangUserInfo;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class SanFangLoginManager {

    private Context mContext;

    private IWXAPI mWxapi;
    private Tencent mTencent;

    public SanFangLoginManager(Context mContext) {
        this.mContext = mContext;
        registWEixin();
        mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
    }

    /*微信登陆*/
    public void doWXLogin(){
        // The scope asks for user info access, and the state string travels with the request and
        // comes back with the OAuth response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_songshu";
        mWxapi.sendReq(req);
    }

    /*QQ登陆*/
    public void doQQLogin(DataCallBack.InfoCallBack<SanFangUserInfo> re){
        // mContext must be an Activity here or the cast throws ClassCastException; each call gets
        // its own listener, so the profile-request flag starts false for every attempt.
        mTencent.login((Activity)mContext,"all",new BaseIUListener(re));
    }


    class BaseIUListener implements IUiListener{
        private SanFangUserInfo minfo=new SanFangUserInfo();
        private DataCallBack.InfoCallBack<SanFangUserInfo> callBack;
        private boolean profileRequested=false;

        public BaseIUListener(DataCallBack.InfoCallBack<SanFangUserInfo> callBack) {
            this.callBack=callBack;
        }

        @Override
        public void onComplete(Object o) {

            JSONObject object = (JSONObject) o;
            // A null result object reports nothing, so the callback is not called in that case.
            if(object!=null){
                if(object.has("openid")){
                    minfo.setOpinId(object.optString("openid"));
                }
                if(object.has("nickname")){
                    minfo.setNickName(object.optString("nickname"));
                }
                if(object.has("figureurl_qq_2")){
                    minfo.setPhotoUrl(object.optString("figureurl_qq_2"));
                }
                // 信息不全时再请求用户资料，结果回到本监听
                if(Utils.isBlank(minfo.getNickName())||Utils.isBlank(minfo.getOpinId())||Utils.isBlank(minfo.getPhotoUrl())){
                    if(!profileRequested){
                        profileRequested=true;
                        UserInfo info=new UserInfo(mContext,mTencent.getQQToken());
                        info.getUserInfo(this);
                        return;
                    }
                    // Reached on the second reply when fields are still blank, so a failed profile
                    // lookup reports null instead of requesting again.
                    if(callBack!=null){
                        callBack.onResultInfo(null);
                    }
                    return;
                }
                if(callBack!=null){
                    minfo.setType("QQ");
                    callBack.onResultInfo(minfo);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            if(callBack!=null){
                callBack.onResultInfo(null);
            }
        }

        @Override
        public void onCancel() {
            if(callBack!=null){
                callBack.onResultInfo(null);
            }
        }
    }


    private void registWEixin(){
        mWxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        mWxapi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
