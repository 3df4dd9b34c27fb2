/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry reachable from this
 * build serves. It answers as the SDK does on a phone with WeChat, where the person agrees to
 * sign in: a SendAuth.Req opens the app's wxapi.WXEntryActivity with a fresh code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new PhoneWXAPI(context);
    }

    /**
     * The API as seen on a phone where WeChat is signed in to one account (kept in the preferences
     * "wechat"): a sign-in request opens the app's wxapi.WXEntryActivity, as WeChat does once the
     * person agrees, with a code naming that account that is new each time.
     */
    private static class PhoneWXAPI implements IWXAPI {

        private static final String CODE = "wechat_code";

        private final Context context;

        PhoneWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SharedPreferences account = context.getSharedPreferences("wechat", Context.MODE_PRIVATE);
            if (!account.contains("id")) {
                account.edit().putString("id", UUID.randomUUID().toString()).apply();
            }
            String code = account.getString("id", "") + "." + UUID.randomUUID().toString().replace("-", "");
            String name = context.getPackageName() + ".wxapi.WXEntryActivity";
            context.startActivity(new Intent().setClassName(context.getPackageName(), name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(CODE, code));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = intent.getStringExtra(CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
