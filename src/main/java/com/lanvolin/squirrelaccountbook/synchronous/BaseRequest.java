/*
 * An abstract IntentService that sends network requests through Api observables and hands every
 * outcome to the subclass callbacks requestSuccess and requestError, keyed by the request id.
 * onCreate fills the shared database-manager, preference and host fields that subclasses use while
 * handling results. On a transport error, request and uploadFile ask HostManager whether the
 * current host is the last one. If it is not, they advance to the next host and resend the same
 * RequestData, repeating until isLast is true. A response whose result is 100 sends an
 * "otherlogin" broadcast and is routed to requestError.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountLabelDbManger;
import com.lanvolin.squirrelaccountbook.db.AutoAccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.db.UserAccountDbManger;
import com.lanvolin.squirrelaccountbook.db.UserAccountDetailDbManger;
import com.lanvolin.squirrelaccountbook.net.Api;
import com.lanvolin.squirrelaccountbook.net.HostManager;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类描述：所有网络请求的封装
 */
public  abstract class BaseRequest  extends IntentService {
    /**
     * Singleton managers assigned in onCreate; they stay null until the service is created, so
     * subclasses should use them only from onHandleIntent or the callbacks.
     */
    public AccountBookDbManger mBookDB;
    public AccountCategoryDbManger mCategoryDB;
    public AccountDbManger mAccountDB;
    public UserAccountDbManger mUserAccountDB;
    public AccountLabelDbManger mAccountLabelDB;
    public UserAccountDetailDbManger mUserAccountDetailDB;
    public DbManger mDbManger;
    public AutoAccountDbManger mAutoDB;
    public SharePreferenceHelp mSpHelp;
    public HostManager mHostManager;

    /**
     * Called for every parsed response whose result is not 100, including non-zero business codes,
     * so implementations must check result themselves; from request it runs on a background
     * thread, from uploadFile on the main thread.
     */
    public abstract void requestSuccess(int requestId, JSONObject response);

    /**
     * Receives either a locally built object with result -1 and a message, or the server's own
     * response when its result is 100.
     */
    public abstract void requestError(int requestId, JSONObject response);
    /**
     * Built during construction, so it is bound to the Looper of the thread that constructs the
     * service.
     */
    public MeHanlder meHanlder=new MeHanlder(this);

    /**
     * Being static and holding the service only through a WeakReference, a queued message does not
     * keep the service reachable.
     */
    private static class MeHanlder extends Handler {

        WeakReference<BaseRequest> mBase;
        public MeHanlder(BaseRequest base){
            mBase=new WeakReference<BaseRequest>(base);
        }
        @Override
        public void handleMessage(Message msg) {
            BaseRequest  base=mBase.get();
            super.handleMessage(msg);
            // Only what == 1 is handled, shown as a toast of msg.obj; any other code is ignored.
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(msg.obj.toString());
                    break;
            }
        }
    }

    /**
     * The name passed to IntentService names its worker thread; subclasses share it.
     */
    public BaseRequest() {
        super("BaseRequest");
    }

    @Override
    public void onCreate() {
        // super.onCreate must run before the fields are filled; SharePreferenceHelp needs this
        // service as its Context.
        super.onCreate();
        mBookDB=AccountBookDbManger.getInstece();
        mCategoryDB=AccountCategoryDbManger.getInstence();
        mAccountDB=AccountDbManger.getInstence();
        mUserAccountDB=UserAccountDbManger.getInstece();
        mAccountLabelDB=AccountLabelDbManger.getInstence();
        mUserAccountDetailDB=UserAccountDetailDbManger.getInstece();
        mDbManger=DbManger.getInstence();
        mAutoDB=AutoAccountDbManger.getInstece();
        mSpHelp=SharePreferenceHelp.getInstance(this);
        mHostManager=HostManager.getInstence();
    }

    //普通网络请求
    public void request(final RequestData request) {

        // Both subscription and observation use new threads, so the callbacks below never run on
        // the main thread and UI feedback has to go through showToast.
        Observable<JSONObject> observable = Api.startRequest(request);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.debug("--！--请求失败--！--" + e.toString());
                        // Host failover: while isLast is false, doNext switches host and the same
                        // RequestData is resent through a fresh subscription, recursing once per
                        // remaining host.
                        if (mHostManager.isLast()) {
                            try {
                                JSONObject response = new JSONObject();
                                // Local error response built in the server's shape, result -1 with
                                // a fixed no-network message, so subclasses parse failures the
                                // same way as replies.
                                response.put("result", -1);
                                response.put("message", "您的网络不在服务区~");
                                requestError(request.getRequestId(), response);
                            } catch (JSONException e1) {
                            }
                        } else {
                            mHostManager.doNext();
                            BaseRequest.this.request(request);
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Utils.debug("==response==" + jsonObject.toString());
                        // Result 100 is broadcast app-wide with action
                        // com.squirralbook.otherlogin, but only when the application instance
                        // exists; requestError is called either way.
                        if (jsonObject.optInt("result") == 100) {
                            Intent intent = new Intent();
                            intent.setAction("com.squirralbook.otherlogin");
                            intent.putExtra("message", "otherlogin");
                            if (MeApplication.getApplication() != null)
                                MeApplication.getApplication().sendBroadcast(intent);
                            requestError(request.getRequestId(), jsonObject);

                        } else {
                            requestSuccess(request.getRequestId(), jsonObject);
                        }
                    }
                });
    }

    //上传文件
    public void uploadFile(final RequestData request) {
        int reqId = request.getRequestId();
        // Without a logged-in user, only the listed ids may proceed; any other id gets a "not
        // logged in" error without a network call. For example, id 1042 passes this check but is
        // missing from the next list, so with NETWORK_STATE -1 it gets the no-network error, while
        // 1003 would still be sent.
        if (UserInfo.getCurUserInfo(this) == null &&
                reqId != 1003 &&
                reqId != 1002 &&
                reqId != 1004 &&
                reqId != 1005 &&
                reqId != 1007 &&
                reqId != 1001 &&
                reqId != 1010 &&
                reqId != 1027 &&
                reqId != 1042
                ) {
            try {
                JSONObject response = new JSONObject();
                response.put("result", -1);
                response.put("message", "未登录");
                requestError(request.getRequestId(), response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (MeApplication.NETWORK_STATE != -1 || reqId == 1003 ||
                reqId == 1002 ||
                reqId == 1004 ||
                reqId == 1005 ||
                reqId == 1007 ||
                reqId == 1001 ||
                reqId == 1010 ||
                reqId == 1027
                ) {
            // Unlike request, results are observed on the main thread, so callbacks for uploads
            // may touch the UI directly.
            Observable<JSONObject> observable = Api.startUploadFile(request);
            observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utils.debug("--！--请求失败--！--" + e.toString());
                            if (mHostManager.isLast()) {
                                try {
                                    JSONObject response = new JSONObject();
                                    response.put("result", -1);
                                    // Here the message is the exception text, not the fixed text
                                    // used by request.
                                    response.put("message", e.toString());
                                    requestError(request.getRequestId(), response);
                                } catch (JSONException e1) {

                                }
                            } else {
                                // Same host failover as in request, re-entering uploadFile so the
                                // login and network checks run again.
                                mHostManager.doNext();
                                BaseRequest.this.uploadFile(request);
                            }
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utils.debug("==response==" + jsonObject.toString());
                            if (jsonObject.optInt("result") == 100) {
                                Intent intent = new Intent();
                                intent.setAction("com.squirralbook.otherlogin");
                                intent.putExtra("message", "otherlogin");
                                if (MeApplication.getApplication() != null)
                                    MeApplication.getApplication().sendBroadcast(intent);
                                requestError(request.getRequestId(), jsonObject);
                            } else {
                                requestSuccess(request.getRequestId(), jsonObject);
                            }
                        }
                    });
        } else {
            try {
                JSONObject response = new JSONObject();
                response.put("result", -1);
                response.put("message", "您的网络不在服务区~");
                requestError(request.getRequestId(), response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Callable from any thread; the text is posted to meHanlder and shown on that handler's
     * thread.
     */
    public void showToast(String string){
        Message message=Message.obtain();
        message.what=1;
        message.obj=string;
        meHanlder.sendMessage(message);
    }


}
