/*
 * Serves as the common parent for the app's activities: onCreate caches shared helpers and
 * registers the activity as an account-book and user-change observer, and onDestroy undoes that
 * registration. request and uploadFile run a call on a new thread and deliver the result on the
 * main thread. The result then goes to the requestSuccess and requestError hooks that subclasses
 * override. A failed call is re-sent to the next host until the host manager reports the last one.
 * A response whose result is 100 signs the user out and opens the login screen instead of reaching
 * requestSuccess. One progress dialog field is shared by showProgress, closeProgress and both
 * request paths.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.AccountBookChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.UserChangedListener;
import com.lanvolin.squirrelaccountbook.manager.MeActivityManager;
import com.lanvolin.squirrelaccountbook.myview.CustomProgress;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.Api;
import com.lanvolin.squirrelaccountbook.net.HostManager;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseActivity extends FragmentActivity implements AccountBookChangeListener, UserChangedListener {
    /**
     * Public so subclasses use these helpers directly; mSpHelp through mInflater are set in
     * onCreate, while mTitle is only set by setTitle or removeTitle.
     */
    public SharePreferenceHelp mSpHelp;
    public DbManger dbManger;
    public HostManager mHostManager;
    public FragmentManager mFragmentManager;
    public LayoutInflater mInflater;
    public TitleBarView mTitle;


    /**
     * Holds at most one progress dialog; showProgress reuses it, and closeProgress nulls it after
     * dismissing, so the next show creates a new one.
     */
    private CustomProgress mCustomProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpHelp = SharePreferenceHelp.getInstance(this);
        dbManger  = DbManger.getInstence();
        mHostManager = HostManager.getInstence();

        mFragmentManager = getSupportFragmentManager();
        //设置页面样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(this);
        // Registration ties this instance to the application's observer lists until onDestroy
        // removes it; the empty listener methods at the end let subclasses react only to the
        // events they need.
        MeApplication.getApplication().registerAccountBookChangeObserver(this);
        MeApplication.getApplication().registerUserChangeObserver(this);
    }

    /**
     * @param string 显示Toast消息内容
     */
    public void showToast(String string){
        ToastUtils.showToast(string);
    }

    /**
     * Looks the title bar up by id on every call, so it works only after the subclass's
     * setContentView; a layout without R.id.titlebar is left untitled without error.
     */
    public void setTitle(String title,int type,String right){
        mTitle = (TitleBarView)findViewById(R.id.titlebar);
        if(mTitle != null){
            mTitle.initTitle(true, title, type, right);
        }
    }

    public void removeTitle(){
        mTitle = (TitleBarView)findViewById(R.id.titlebar);
        if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Passes an empty right-hand text, so setTitle(t, 0) becomes initTitle(true, t, 0, "").
     */
    public void setTitle(String title,int type){
        setTitle(title, type, "");
    }

    /**
     * @param c 打开Activity
     */
    public void openActivity(Class<?> c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
    }

    //passive trigger when the program was reenter the activity.
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    //passive trigger when the program was stop.
    @Override
    protected void onStop() {
        super.onStop();
        // When the activity manager counts no foreground activity, the static flag on
        // GesturePassActivity is set to 1; BindAccountActivity sets it back to 0 after a login.
        if (MeActivityManager.getInstence().getForgroundActivityCount() == 0) {
            GesturePassActivity.IS_NEED_SHOW_GUSPASS = 1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 强制隐藏键盘
        // peekDecorView returns the decor view without creating it; its window token tells the
        // input method which window's keyboard to hide.
        View v = getWindow().peekDecorView();
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //销毁时移除注册的观察者
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the reference is dropped, so it does not outlive this
        // activity's window.
        if (mCustomProgress != null && mCustomProgress.isShowing()) {
            mCustomProgress.dismiss();
        }
        mCustomProgress = null;
        MeApplication.getApplication().unRegisterAccountBookChangeObserver(this);
        MeApplication.getApplication().unRegisterUserChangeObserver(this);
    }

    @Override
    public void onBackPressed() {
        // Cancels any pending toast so it does not stay on screen after the back navigation.
        ToastUtils.cancelToast();
        super.onBackPressed();
    }


    /**
     * Sends the request without the login and network checks that uploadFile makes, and shows no
     * dialog itself; onCompleted still closes any dialog the caller opened.
     */
    public  void request(final RequestData request){
        Api.startRequest(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        closeProgress();
                        Utils.debug("----请求成功----");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.debug("--！--请求失败--！--"+e.toString());
                        // An error is reported only after the last host fails, as a built JSON
                        // with result -1 and a network message. Otherwise the host manager
                        // advances and the same RequestData is sent again. For example, with three
                        // hosts a request is tried three times before requestError runs.
                        if(mHostManager.isLast()){
                            closeProgress();
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("result", -1);
                                obj.put("message","您的网络不在服务区~");
                                requestError(request.getRequestId(), obj);
                            } catch (JSONException e1) {
                                Utils.error(e1.toString());
                            }
                        }else{
                            mHostManager.doNext();
                            BaseActivity.this.request(request);
                        }
                    }

                    @Override
                    public void onNext(JSONObject response) {

                        Utils.debug("=="+"response=="+response.toString());
                        // Result 100 is handled here for every request: the current user is
                        // cleared, observers are notified, the main book is re-initialised and
                        // LoginActivity is opened, and requestSuccess is not called.
                        if (response.optInt("result") == 100){
                            Toast.makeText(BaseActivity.this, "您的账号已在别的设备登录，您已退出", Toast.LENGTH_LONG).show();
                            UserInfo.setCurUserInfo(BaseActivity.this, null);
                            MeApplication.getApplication().notifyUserChange();
                            MeApplication.getApplication().initMainBook();
                            startActivity(new Intent(BaseActivity.this,LoginActivity.class));
                        }else{
                            requestSuccess(request.getRequestId(), response);
                        }
                    }
                });

    }

    /**
     * @param request
     * 发起文件上传请求
     */
    public  void uploadFile(final RequestData request){
        /**关于防止用户在未登录的状态下进行非法操作
         */
        int reqId =  request.getRequestId();
        // With no logged-in user, only the listed ids may proceed; any other id gets a local
        // result -1 error and no network call. 1042 appears only in this list, so it passes this
        // check but gets no dialog and is failed locally when offline.
        if (UserInfo.getCurUserInfo(this)==null &&
                reqId!= 1003 &&
                reqId!= 1002 &&
                reqId!= 1004 &&
                reqId!= 1005 &&
                reqId!= 1007 &&
                reqId!= 1001 &&
                reqId!= 1010 &&
                reqId!= 1027 &&
                reqId!= 1042) {
            //执行未登录操作
            JSONObject obj ;
            try {
                obj = new JSONObject();
                obj.put("result", -1);
                obj.put("message","未登录");
                requestError(request.getRequestId(), obj);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return;
        }
        /**关于网络状态的判断
         */
        if(MeApplication.NETWORK_STATE==-1
              //如果当前为无网络状态就执行下面判断
                &&!(reqId==1003||reqId==1002||
                reqId==1004||reqId==1005||
                reqId==1007||reqId==1001||
                reqId==1010||reqId==1027)){
            // While NETWORK_STATE is -1, requests outside the eight ids are failed here; the eight
            // ids fall through and still reach Api.startUploadFile.
            try {
                JSONObject obj = new JSONObject();
                obj.put("result", -1);
                obj.put("message","您的网络不在服务区~");
                requestError(request.getRequestId(), obj);
            } catch (JSONException e) {
                Utils.error(e.toString());
            }
            return;
        }
        // For the eight ids, the offline state shows a toast instead of a dialog, yet the upload
        // still starts; online, the loading dialog is shown and onCompleted or onError closes it.
        if(reqId==1003||reqId==1002||reqId==1004||reqId==1005||reqId==1007||reqId==1001
                ||reqId==1010||reqId==1027){
            if(MeApplication.NETWORK_STATE ==-1){
                showToast("当前网络不给力...");
            }else{
                showProgress("加载中...");
            }
        }
        Api.startUploadFile(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        closeProgress();
                        Utils.debug("----请求成功----");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike request, the dialog is closed before any retry, and the final
                        // error message is the exception's text rather than the fixed network
                        // message.
                        closeProgress();
                        Utils.debug("--！--请求失败--！--"+e.toString());
                        if(mHostManager.isLast()){
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("result", -1);
                                obj.put("message",e.toString());
                                requestError(request.getRequestId(), obj);
                            } catch (JSONException e1) {
                                Utils.error(e1.toString());
                            }
                        }else{
                            mHostManager.doNext();
                            BaseActivity.this.uploadFile(request);
                        }
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        Utils.debug("=="+"response=="+response.toString());
                        if (response.optInt("result") == 100){
                            Toast.makeText(BaseActivity.this, "您的账号已在别的设备登录，您已退出", Toast.LENGTH_LONG).show();
                            UserInfo.setCurUserInfo(BaseActivity.this, null);
                            MeApplication.getApplication().notifyUserChange();
                            MeApplication.getApplication().initMainBook();
                            startActivity(new Intent(BaseActivity.this,LoginActivity.class));

                        }else{
                            requestSuccess(request.getRequestId(), response);
                        }
                    }
                });

    }


    /**
     * Empty hook for subclasses, which tell their calls apart by the id given to RequestData; the
     * subscribers call it on the main thread.
     */
    public  void requestSuccess(int requestId,JSONObject response){

    }

    //子类去实现子类特殊需求
    public void requestError(int requestId,JSONObject response){

    }

    /**
     * Does nothing if a dialog already exists, even a hidden one; the String overload below shows
     * an existing dialog again.
     */
    public  void showProgress(){
        if(mCustomProgress == null){
            mCustomProgress = CustomProgress.show(this, null,false, null);
        }
    }

    /**
     * Reuses an existing dialog by updating its text and showing it; any exception is printed
     * rather than thrown.
     */
    public  void showProgress(String message){
        try {
            if (mCustomProgress == null) {
                mCustomProgress = CustomProgress.show(this, message, false, null);
            } else {
                mCustomProgress.setMessage(message);
                mCustomProgress.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves a string resource id to its text, then delegates to the String overload.
     */
    public  void showProgress(int str){
        String a=this.getString(str);
        showProgress(a);
    }

    public  void closeProgress(){
        try {
            // Dismisses only while the dialog is showing and the activity is not finishing;
            // otherwise the reference is kept, so a hidden dialog is reused by the next
            // showProgress(String).
            if (mCustomProgress != null && mCustomProgress.isShowing() && !isFinishing()) {
                mCustomProgress.dismiss();
                mCustomProgress=null;
            }
        }catch (Exception e){
            Utils.error(e.toString());
        }
    }

    /**
     * Observer callbacks default to no-ops, so subclasses override only the events they care
     * about.
     */
    @Override
    public void onBookAdd(AccountBookInfo mBook) {

    }
    @Override
    public void onBookChange(AccountBookInfo mBook) {

    }
    @Override
    public void onBookDelect(AccountBookInfo mBook) {

    }


    @Override
    public void onUserChange() {

    }

}
