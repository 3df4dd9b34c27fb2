/*
 * Runs upload jobs for a background intent. The caller passes an int array under "id", and each
 * code picks a method that builds a RequestData with the same code and sends it through the
 * inherited request or uploadFile. Replies arrive in requestSuccess or requestError keyed by that
 * code, and there the results are written into UserInfo and preferences, such as the flags marking
 * the device or token as sent. Some jobs depend on state set elsewhere: the current user,
 * MeApplication.NETWORK_STATE and the preference keys "push", "IsFirstLogin" and "categoryorder_"
 * plus the user id.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步的上传 获取服务器反馈
 */
public class AppUploadService extends BaseRequest {
    /**
     * Filled by onHandleIntent for each intent; run reads it, so run relies on it being set first.
     */
    private int[] mRequestIds;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            mRequestIds = intent.getIntArrayExtra("id");
            // A missing or empty array ends the job without sending any request.
            if (mRequestIds == null || mRequestIds.length == 0) {
                return;
            }
            run();
        }
    }

    public void run() {
        // Jobs start in array order; codes not listed in the switch are skipped.
        for (int i = 0; i < mRequestIds.length; i++) {

            switch (mRequestIds[i]) {
                case 1000: // 注册设备
                    registDevice();
                    break;
                case 1009: // 更改图片
                    updateHeadImage();
                    break;
                case 1010:  // 设置名称
                    setName();
                    break;
                case 1003: // 登录
                    login();
                    break;
                case 1041: //上传xgpushtoken
                    upLoadXgPushToken();
                    break;
                case 1024:
                    setGRPassword();
                    break;
                case 1034: //更改自动发送邮件
                    updateAutoSend();
                    break;
                case 1042:
                    uploadCrash();
                    break;
                case 2260:
                    uploadCategoryOrder();
                default:
                    break;

            }

        }
    }

    private void setGRPassword() {
        RequestData mRequest = new RequestData(1024);
        // No null check here, so this job needs a logged-in user.
        mRequest.addNVP("imgpwd", UserInfo.getCurUserInfo(this).getGRPAssword());
        mRequest.addNVP("insertTime", System.currentTimeMillis());
        mRequest.addNVP("uuid", Utils.createUuid());
        request(mRequest);
    }

    private void setName() {
        RequestData mRequest = new RequestData(1010);
        // Same rule: getCurUserInfo must not be null when this job runs.
        mRequest.addNVP("id", UserInfo.getCurUserInfo(this).getId());
        mRequest.addNVP("name", UserInfo.getCurUserInfo(this).getName());
        request(mRequest);
    }

    /**
     * 有本地用户、有网络且尚未标记首次登录完成时，清除当前用户并重新登录
     */
    private void login() {
        // Stops when there is no user or no network, or when IsFirstLogin is already true;
        // requestSuccess sets that flag after a successful 1003 reply.
        if (UserInfo.getCurUserInfo(this) == null) return;
        if (MeApplication.NETWORK_STATE == -1) return;
        if (mSpHelp.getBooleanValue("IsFirstLogin")) return;
        UserInfo user = UserInfo.getCurUserInfo(this);

        // Cleared before the request. A new user is stored only when requestSuccess gets result 0;
        // both a failing reply and requestError leave it null.
        UserInfo.setCurUserInfo(this,null);

        RequestData mRequest = new RequestData(1003);
        // The credentials come from the saved user captured before it was cleared.
        mRequest.addNVP("phoneCode",user.getMobile() );
        mRequest.addNVP("pwd", user.getPassword());
        mRequest.addNVP("appVersion", Utils.getPackageInfo().versionName);
        mRequest.addNVP("systemVersion", "Android" + android.os.Build.VERSION.RELEASE);
        request(mRequest);

    }

    private void updateAutoSend(){
        if (UserInfo.getCurUserInfo(this) == null) return;
        RequestData mRequest = new RequestData(1034);
        // Sends the value already saved locally; requestSuccess reads it back to choose the toast.
        mRequest.addNVP("autoCount",UserInfo.getCurUserInfo(this).getAutoSend());
        request(mRequest);
    }

    private void updateMessageRead(){
        if (UserInfo.getCurUserInfo(this) == null) return;
        RequestData mRequest = new RequestData(1026);
        mRequest.addNVP("id",0);
        mRequest.addNVP("isReadOrDelete",0);
        request(mRequest);
    }

    private void registDevice() {
        RequestData mRequest = new RequestData(1000);//注册接口请求码为1000
        mRequest.addNVP("appVersion", Utils.getPackageInfo().versionName);
        mRequest.addNVP("systemVersion", "Android" + android.os.Build.VERSION.RELEASE);
        mRequest.addNVP("packageVersion", 0);
        // pushToken is added only once the push receiver has stored a non-blank client id.
        if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
            mRequest.addNVP("pushToken", mSpHelp.getStringValue("push"));
        }
        request(mRequest);
    }

    //上传信鸽token
    private void upLoadXgPushToken() {
        String pushTokenString = mSpHelp.getStringValue("push");
        // Nothing is sent until a client id has been stored.
        if (Utils.isBlank(pushTokenString)) return;
        RequestData request = new RequestData(1041);
        request.addNVP("pushToken", pushTokenString);
        request(request);
    }


    private void updateHeadImage() {
        if (UserInfo.getCurUserInfo(this) == null) return;
        RequestData mRequest = new RequestData(1009);
        UserInfo user = UserInfo.getCurUserInfo(this);
        mRequest.addNVP("id", user.getId());
        // After a login reply the local path is "", and new File("") does not exist, so nothing
        // uploads until a real local image path is saved.
        File file = new File(user.getLocalImagePath());
        if (file.exists()) {
            mRequest.addFile("photo", file);
            // This is the only job here sent through uploadFile, since it carries the photo file.
            uploadFile(mRequest);
        }
    }


    private void uploadCrash(){
        // Runs only when NETWORK_STATE, set by NetworkReceive, reports Wi-Fi.
        if (MeApplication.NETWORK_STATE == ConnectivityManager.TYPE_WIFI){
            File sdcard = Environment.getExternalStorageDirectory();
            File filedir = new File(sdcard+ File.separator + "/Songshu/Crash");
            if (filedir.exists()){
                // Each entry in the folder is treated as one crash log; subfolders are not
                // searched.
                File[] files = filedir.listFiles();
                if (files == null || files.length == 0) return;
                for (File f:files){
                    if (f == null || !f.exists())continue;
                    FileInputStream input = null;
                    ByteArrayOutputStream output = null;
                    try {
                        // For a subdirectory this constructor throws before output is assigned, so
                        // output stays null and nothing is sent or deleted for it.
                        input = new FileInputStream(f);
                        output = new ByteArrayOutputStream();
                        // Copies the file in 1024-byte chunks, holding the whole log in memory as
                        // one string.
                        byte[] b = new byte[1024];
                        int len = 0;
                        while ((len = input.read(b)) != -1){
                            output.write(b,0,len);
                            output.flush();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if(input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // output is assigned right after the file opens, so any file that opened is
                    // sent with whatever was read and then deleted.
                    if (output != null){
                        RequestData data = new RequestData(1042);
                        data.addNVP("mobileId", Utils.getImei());
                        data.addNVP("token", UserInfo.getCurUserInfo(this) == null ? "":UserInfo.getCurUserInfo(this).getUserToken());
                        // toString decodes the bytes with the platform default charset.
                        data.addNVP("content",output.toString());
                        data.addNVP("contact",UserInfo.getCurUserInfo(this) == null ? "":UserInfo.getCurUserInfo(this).getMobile());
                        data.addNVP("insertTime",System.currentTimeMillis());
                        data.addNVP("type",1);
                        request(data);
                        // Deleted whatever the reply turns out to be; requestSuccess has no branch
                        // for 1042.
                        f.delete();
                    }
                }
            }
        }
    }

    public void uploadCategoryOrder(){
        if (UserInfo.getCurUserInfo(this) != null){
            // The order is stored as a JSON array string under a per-user key. The key is removed
            // only after a successful 2260 reply, so the order is resent on every run until the
            // server accepts it.
            String s = mSpHelp.getStringValue("categoryorder_" + ((UserInfo.getCurUserInfo(this).getId())));
            if (s == null || s.equals(""))return;
            try {
                JSONArray bookCategoryOrderarray = new JSONArray(s);
                RequestData data = new RequestData(2260);
                data.addNVP("bookCategoryOrderList",bookCategoryOrderarray);
                request(data);
            } catch (JSONException e) {
                // An unparseable string is only logged and stays in preferences.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSuccess(int requestCode, JSONObject result) {
        if (requestCode == 1003){
            // Result 0 rebuilds the user from "data"; any other result keeps the user cleared,
            // resets the main book and asks for a fresh login.
            if (result.optInt("result") == 0){
                JSONObject json = result.optJSONObject("data");
                UserInfo user = new UserInfo();
                user.setId(json.optInt("id"));
                user.setPassword(json.optString("pwd"));
                user.setName(json.optString("name"));
                user.setRomoteImagePath(json.optString("photoURL"));
                user.setUserToken(json.optString("token"));
                user.setMobile(json.optString("phoneCode"));
                user.setLocalImagePath("");
                user.setEmail(json.optString("email"));
                user.setAutoSend(json.optInt("autoCount"));
                user.setWifiBackup(json.optInt("wifi"));
                UserInfo.setCurUserInfo(this,user);
                // Setting this flag stops login() from running again.
                mSpHelp.setBooleanValue("IsFirstLogin",true);
                MeApplication.getApplication().initMainBook();
                MeApplication.getApplication().upLoadDate();
            }else{
                showToast("数据迁移成功，为了您的数据安全，请您重新登录...");
                UserInfo.setCurUserInfo(this,null);
                MeApplication.getApplication().initMainBook();
            }
        }else if (requestCode == 1034){
            if (result.optInt("result") == 0){
                UserInfo userInfo = UserInfo.getCurUserInfo(this);
                // Reads the value that updateAutoSend sent: 0 gets the monthly-mail toast, any
                // other value gets the stop toast.
                if (userInfo.getAutoSend() == 0){
                    showToast("设置成功，我们会每月1号向您的邮箱自动发送账单");
                }else {
                    showToast("设置成功，我们将不会给您继续发送账单");
                }
            }
        }else if (requestCode == 1000){
            // Results 0 and 4 both count as registered.
            if (result.optInt("result") == 0 || result.optInt("result") == 4){
                mSpHelp.setBooleanValue("sendimeiSuccess",true);
            }
        }else if (requestCode == 1041){
            if (result.optInt("result") == 0){
                mSpHelp.setBooleanValue("sendXGTokenSuccess",true);
            }
        }else if (requestCode == 1009){
            if (result.optInt("result") == 0){
                JSONObject json = result.optJSONObject("data");
                if (json != null){
                    UserInfo userInfo = UserInfo.getCurUserInfo(this);
                    // Only the remote photo url is replaced; the rest of the saved user is written
                    // back unchanged.
                    userInfo.setRomoteImagePath(json.optString("photoURL"));
                    UserInfo.setCurUserInfo(this,userInfo);
                }
            }
        }else if (requestCode == 2260){
            if (result.optInt("result") == 0) {
                // With no current user there is no id to build the key, so the stored order is
                // kept.
                if (UserInfo.getCurUserInfo(AppUploadService.this) == null) return;
                mSpHelp.delectValue("categoryorder_" + ((UserInfo.getCurUserInfo(AppUploadService.this).getId())));
            }
        }
    }

    @Override
    public void requestError(int requestCode, JSONObject error) {
        // Only a failed login is handled here: the user cleared in login() stays cleared and the
        // main book is rebuilt. Other failures leave state as it is.
        if (requestCode == 1003){
            UserInfo.setCurUserInfo(this,null);
            MeApplication.getApplication().initMainBook();
        }
    }
}
