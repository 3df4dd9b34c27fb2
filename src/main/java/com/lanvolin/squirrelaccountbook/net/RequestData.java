/*
 * Builds one API request: a map of named parameters plus an optional map of files to upload. The
 * constructor presets the parameters with the request id, client and version fields, the device id
 * and the current user's token. toString serializes the parameters to a flat JSON object, which
 * the plain converter sends as the body and the file converter sends as the json form field.
 * getParams builds the same object for callers that need a JSONObject. The int constants are the
 * ids passed to the constructor.
 */
package com.lanvolin.squirrelaccountbook.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class RequestData implements Serializable {

    /**
     * Ids are neither contiguous nor ordered in the source; for example EXIT is 1027 while
     * READ_MESSAGE is 1026. A new id must therefore be checked against every existing value to
     * avoid a duplicate.
     */
    public static final int REGISTER_DEVICE = 1000;//设备注册
    public static final int REGISTER_BY_PHONE = 1001;//手机号
    public static final int REGISTER_SEND_MSG = 1002;//发送验证码
    public static final int LOGIN = 1003;//登陆接口
    public static final int BINDING_EMAIL = 1004;//邮箱绑定
    public static final int UNBOUND = 1005;//解绑
    public static final int CHANGE_PASS = 1006;//修改密码
    public static final int RESET_PASS = 1007;//重设密码
    public static final int TYPE_TOURIST_BACKUP = 1008;//游客模式数据上传
    public static final int MODIFY_PHOTO = 1009;//修改头像后同步服务器
    public static final int MODIFY_NAME = 1010;//修改昵称后同步服务器
    public static final int ADD_CATEGORY = 1011;//新增自定义分类
    public static final int DELECT_CATEGORY = 1012;//删除自定义分类
    public static final int ADD_INFO = 1013;//添加修改记录
    public static final int DELETE_INFO = 1014;//删除修改记录
    public static final int MODIFY_INFO = 1015;//修改信息记录
    public static final int ADD_ACCOUNTBOOK = 1016;//新增账本
    public static final int DELECT_ACCOUNTBOOK = 1017;//删除账本
    public static final int CHECK_VERSION = 1018;//版本检测
    public static final int NEW_AUTO_ACCOUNT = 1019;//新增自动记账
    public static final int MODIFY_AUTO_ACCOUNT = 1020;//修改自动记账
    public static final int DELETE_AUTO_ACCOUNT = 1021;//删除自动记账
    public static final int SET_BUGSET = 1022;//bugly接口设置
    public static final int UPDATE_BUGSET = 1023;//bugly接口修改
    public static final int GUESTUREPASS = 1024;//手势密码
    public static final int EXIT = 1027;//退出登录
    public static final int READ_MESSAGE = 1026;
    public static final int HELLO_IMAGG = 2120;//欢迎页面照片
    public static final int CHECK_MAIN_TEXT = 1029;//获取头文本

    public static final int UPDATE_MAIN_TEXT = 1030;//更新头文本
    public static final int TYPE_USER_BACKUP = 1035;//注册用户首次备份

    public static final int CLAIM_DATA = 1036;//游客认领

    public static final int TYPE_USER_DOWNLOAD_ALL = 1037;//注册用户覆盖下载

    public static final int TYPE_USER_DOWNLOAD_UPDATE = 1038;//注册用户增量下载

    public static final int CHECK_TOKEN = 1039;//检查token

    public static final int CHANGE_PHONE = 1040;//更换手机号

    public static final int TOKEN_XG = 1041;//腾讯信鸽用于push的token

    public static final int FEED_BACK = 1042;//意见反馈

    public static final int UPDATE_CATEGORY = 1043;//编辑分类

    public static final int MODIFY_AUTO_SEND = 1034;

    public static final int BIND_PHONE = 6001;//手机号绑定

    public static final int SANFANG_LOGIN = 6000;//第三方登录

    public static final int UPLOAD_CATEGORY = 1111;//数据同步到服务器
    public static final int UPLOAD_ACCOUNT = 1113;
    public static final int UPLOAD_BOOK = 1116;
    public static final int UPLOAD_TOURIST_CATEGORY = 1123;//游客模式分类数据同步
    public static final int UPLOAD_TOURIST_ACCOUNT = 1124;
    public static final int UPLOAD_TOURIST_BOOK = 1125;

    public static final int DOWLOAD_ACCOUNT = 1137;//下载账单
    public static final int DOWLOAD_BOOK = 1139;//下载账本
    public static final int DOWLOAD_CATEGORY = 1141;//下载分类
    public static final int FENGCHE_STATE = 3000;

    public static final int UPLOAD_DATE_CHECK_NEW = 1992;//数据同步查询日期

    public static final int DATE_V1_TO_V2 = 2200;//v1转v2
    public static final int DOWNLOAD_DATE = 2005;//下载补同步日期

    public static final int ADD_LABEL = 2002;//新增标签
    public static final int DEL_LABEL = 2004;//删除标签
    public static final int DOWLOAD_LABEL = 2022;//下载标签
    public static final int UPLOAD_LABEL = 2021;//标签同步
    public static final int UPLOAD_TOURIST_LABEL = 2020;//游客模式标签同步

    public static final int ADD_BOOKCATEGORY = 2006;//新增账本分类

    public static final int UPLOAD_TOURIST_BOOKCATEGORY = 2030;//游客模式分类
    public static final int UPLOAD_BOOKCAEGORY = 2031;//注册模式分类
    public static final int DEL_BOOKCATEGORY = 2007;//删除分类
    public static final int DOWLOAD_BOOKCATEGORY = 2032;//下载分类

    public static final int DOWNLOAD_CATEGORY_ORDER = 2261;//下载分类排序
    public static final int UPLOAD_CATEGORY_ORDER = 2260;//同步分类排序

    public static final int UPLOAD_ACCOUNT_IMAGE = 1997;//同步图片

    public static final int UPLOAD_USERACCOUNT = 4003;
    public static final int DOWNLOAD_USERACCOUNT = 4004;
    public static final int UPLOAD_USERACCOUNTDETAIL = 4009;
    public static final int DOWNLOAD_ACCOUNT_DETAIL = 4010;
    public static final int UPLOAD_AUTOACCOUNT = 4016;//同步自动记账
    public static final int DOWNLOAD_AUTOACCOUNT = 4017;//同步自动记账

    public static final int UPLOAD_USERACCOUNT_SING = 4000;//保存单条账单


    private static final long serialVersionUID = 1L;
    /**
     * Holds every parameter that is sent. Keys are unique, so adding a name that is already
     * present replaces its value, including preset ones such as token.
     */
    private Map<String, Object> nvps = new HashMap<String, Object>();

    //==============文件map===============
    private Map<String, File> fileMap = new HashMap<>();

    /**
     * Kept apart from the map, so getRequestId and removeNVP still know the id after the map is
     * cleared or its requestId entry is overwritten.
     */
    private int requestId;

    public int getRequestId() {
        return requestId;
    }

    /**
     * Reads the app version, device id and current user at construction time, so the application
     * object must already be available. The token is added only when a current user exists; with
     * no logged-in user the JSON has no token key.
     */
    public RequestData(int requestId) {
        this.requestId = requestId;
        addNVP("requestId", requestId);
        addNVP("appType", 1);//终端类型
        addNVP("osType", 0);//操作系统类型
        addNVP("apiVersion", 1);//api版本
        // appVersion is the full versionName string, not a number.
        addNVP("appVersion", Utils.getPackageInfo().versionName);//程序版本号
        addNVP("packageVersion", 0);//包版本号
        addNVP("mobileId", Utils.getImei());//设备号
        if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
            addNVP("token", UserInfo.getCurUserInfo(MeApplication.getApplication()).getUserToken());
        }
    }

    public void addNVP(String name, Object value) {
        nvps.put(name, value);
    }

    public Object getNVP(String name) {

        return nvps.get(name);
    }

    public void modifyNvp(String name, Object value) {
        nvps.remove(name);
        addNVP(name, value);
    }

    /**
     * Clears all parameters, custom ones included, and restores the preset fields. Unlike the
     * constructor, it takes the device id from stored preferences under mobileId instead of from
     * Utils.getImei, and it does not restore packageVersion.
     */
    public void removeNVP() {
        nvps.clear();

        addNVP("requestId", requestId);
        addNVP("appType", 1);//终端类型
        addNVP("osType", 0);//操作系统类型
        addNVP("apiVersion", 1);//api版本
        addNVP("appVersion", Utils.getPackageInfo().versionName);//程序版本号
        addNVP("mobileId",  SharePreferenceHelp.getInstance(MeApplication.getApplication()).getStringValue("mobileId"));//设备号

        if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
            addNVP("token", UserInfo.getCurUserInfo(MeApplication.getApplication()).getUserToken());
        }
    }


    /**
     * Returns the live map, so changes made through it reach the next toString or getParams call.
     */
    public Map<String, Object> getNVPS() {
        return nvps;
    }

    /**
     * Copies entries in HashMap iteration order. If a put throws, the trace is printed and the
     * object is returned with only the entries copied so far.
     */
    public JSONObject getParams() {
        JSONObject json = new JSONObject();
        try {
            Set<Entry<String, Object>> set = nvps.entrySet();
            for (Entry<String, Object> entry : set) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    //----------------------文件上传逻辑-------------
    public Map<String, File> addFile(String metadata, File file) {
        // A file added under an existing key replaces the earlier one. The key becomes the form
        // field name in the multipart upload, and the returned map is the request's own map.
        fileMap.put(metadata, file);
        return fileMap;
    }

    /**
     * Keys in the given map override existing entries of the same name.
     */
    public Map<String, File> addFiles(Map<String, File> fils) {
        fileMap.putAll(fils);
        return fileMap;
    }

    public Map<String, File> getFiles() {
        return fileMap;
    }

    /**
     * Runs the same loop as getParams but returns the text, which becomes either the plain request
     * body or the json form field.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            Set<Entry<String, Object>> set = nvps.entrySet();
            for (Entry<String, Object> entry : set) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * Joins the first two non-dot characters of the version name, so 1.2.3 gives 12 and 2.10 gives
     * 21. A package that cannot be found returns -1.
     */
    private static int getVersionName() {
        try {
            PackageManager packageManager = MeApplication.getApplication().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(MeApplication.getApplication().getPackageName(), 0);
            String version = packInfo.versionName;
            StringBuffer sb = new StringBuffer();
            // The loop stops once two characters are collected or the string ends, so a
            // one-character version such as 3 yields 3.
            for (int i = 0; i < version.length() && sb.length() != 2; i++) {
                char c = version.charAt(i);
                if (c != '.')
                    sb.append(c);
            }
            return Integer.parseInt(sb.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
