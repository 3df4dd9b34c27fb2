/*
 * Receives WeChat SDK callbacks and turns a successful login authorization into a SanFangUserInfo
 * that it delivers through a static listener. onCreate passes the launching intent to the SDK,
 * which calls onResp. On an ERR_OK auth response, the code is exchanged for a token, and startGet
 * keeps requesting until the openid, nickname and photo URL are all filled; then setResult hands
 * the object to the listener and closes the activity. Cancel, deny, other errors and failed
 * requests deliver null, while non-auth responses only show a toast.
 */
package com.lanvolin.squirrelaccountbook.wxapi;

import android.os.Bundle;

import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.bean.SanFangUserInfo;
import com.lanvolin.squirrelaccountbook.net.Api;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * The static callback is set through setListener and nulled in onDestroy.
     */
    public static OnWxShouQuanListener listener;

    /**
     * Created on ERR_OK and filled across one or two startGet replies, which all write into this
     * same object.
     */
    private SanFangUserInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // handleIntent dispatches the SDK result to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Utils.debug(baseResp.toString());

        if (baseResp instanceof SendAuth.Resp) {
            switch (baseResp.errCode) {
                // Cancel and deny call the listener with null directly, then close and show a
                // toast.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (listener != null) {
                        listener.onDateCallBack(null);
                    }
                    finish();
                    ToastUtils.showToast("您取消了授权");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (listener != null) {
                        listener.onDateCallBack(null);
                    }
                    finish();
                    ToastUtils.showToast("您拒绝了授权");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    String str = ((SendAuth.Resp) baseResp).code;
                    mInfo = new SanFangUserInfo();
                    mInfo.setType("WX");
                    // The first request exchanges the authorization code for an access token and
                    // openid.
                    startGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID"
                             + "&secret=" +
                             "YOUR_WX_APP_SECRET" + "&code=" + str + "&grant_type=authorization_code");
                    break;
                default:
                    // Any other error code ends the flow with a null result.
                    setResult(null);
                    break;
            }
        } else {
            // Non-auth responses, such as share results, only show a message; the activity closes
            // for every code.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast("您取消了分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.showToast("您拒绝了授权");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showToast("分享成功");
                    break;
                default:
                    break;
            }
            finish();
        }


    }

    private void startGet(String url) {
        // 不记录查询参数，其中含有密钥和令牌
        Utils.debug("----get------>" + url.split("\\?")[0]);
        // The request runs on a new thread and the callbacks arrive on the main thread, so finish
        // and the listener run there.
        Api.startGetRequest(url).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
                Utils.debug("----请求成功----");
            }

            @Override
            public void onError(Throwable e) {
                Utils.debug(e.toString());
                // A failed request ends the flow with null.
                setResult(null);
            }

            @Override
            public void onNext(JSONObject s) {
                // 只记录返回的字段名，不记录令牌
                Utils.debug(s.names() == null ? "{}" : s.names().toString());
                if (s.has("openid")) {
                    mInfo.setOpinId(s.optString("openid"));
                }
                if (s.has("nickname")) {
                    mInfo.setNickName(s.optString("nickname"));
                }
                if (s.has("headimgurl")) {
                    mInfo.setPhotoUrl(s.optString("headimgurl"));
                }
                // If any of the three fields is still blank and the reply carries an access token,
                // the profile endpoint is queried with it, and onNext runs again on that reply.
                // E.g. a reply with openid and access_token but no nickname triggers a second
                // request, whose reply fills the nickname and photo. A reply with missing fields
                // and no token ends with null.
                if (Utils.isBlank(mInfo.getNickName()) || Utils.isBlank(mInfo.getOpinId()) || Utils
                        .isBlank(mInfo.getPhotoUrl())) {
                    String openId = s.optString("openid");
                    String accessToken = s.optString("access_token");
                    if (!Utils.isBlank(accessToken)) {
                        startGet("https://api.weixin.qq.com/sns/userinfo?access_token=" +
                                 accessToken + "&openid=" + openId);
                    } else {
                        setResult(null);
                    }
                } else {
                    setResult(mInfo);
                }
            }
        });
    }

    /**
     * Both branches finish the activity; when a listener is present, it is called first.
     */
    private void setResult(SanFangUserInfo result) {
        if (listener != null) {
            listener.onDateCallBack(result);
            finish();
        } else {
            finish();
        }

    }

    public static void setListener(OnWxShouQuanListener listener) {
        WXEntryActivity.listener = listener;
    }

    public interface OnWxShouQuanListener {
        void onDateCallBack(SanFangUserInfo data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listener keeps it from outliving this activity, so a later
        // authorization needs setListener again.
        listener = null;
    }
}
