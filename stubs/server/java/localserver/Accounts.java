/*
 * Stand-in for the app's server: account, device and misc request ids (see LocalServer).
 * No SMS can be sent, so 1002 prints the code to stdout.
 */
package localserver;

import localserver.LocalServer.ApiError;
import localserver.LocalServer.Part;
import localserver.LocalServer.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

class Accounts {

    private final LocalServer s;
    private final SecureRandom random = new SecureRandom();

    Accounts(LocalServer s) {
        this.s = s;
    }

    /** The reply for an account or misc id, or null when the id is not one of these. */
    JSONObject handle(int id, Request r) throws Exception {
        JSONObject j = r.json;
        switch (id) {
            case 1000: // 设备注册
            case 1039: // 检查token
            case 1041: // 推送token
                device(r);
                return ok("");
            case 1001:
                return register(r);
            case 1002:
                return sendCode(j.optString("mobile"), j.optInt("type"));
            case 1003:
                return login(r);
            case 1004: {
                JSONObject u = s.user(r);
                u.put("email", j.optString("email"));
                u.put("autoCount", 0);
                return ok("邮箱绑定成功").put("data", new JSONObject().put("autoCount", 0));
            }
            case 1005: {
                JSONObject u = s.user(r);
                if (u.optString("email").isEmpty()) {
                    return LocalServer.result(3, "未绑定邮箱");
                }
                u.put("email", "");
                u.put("autoCount", 1);
                return ok("邮箱已解除绑定");
            }
            case 1006:
                return changePassword(j);
            case 1007: {
                JSONObject u = byPhone(j.optString("phoneCode"));
                if (u == null) {
                    return LocalServer.result(1, "该手机号未注册");
                }
                checkCode(j.optString("phoneCode"), j.optString("code"));
                u.put("pwd", j.optString("newpwd"));
                return ok("密码重置成功");
            }
            case 1009:
                return photo(r);
            case 1010:
                s.user(r).put("name", j.optString("name"));
                return ok("修改成功");
            case 1024:
                s.user(r).put("imgPwd", j.optString("imgpwd"));
                return ok("");
            case 1026: // 消息已读：消息走推送，这里只确认
            case 2200: // 本服务没有 v1 数据，无需迁移
                return ok("");
            case 1027: {
                JSONObject u = s.userByToken(j.optString("token"));
                if (u != null) {
                    u.put("token", "");
                }
                return ok("已退出登录");
            }
            case 1034:
                s.user(r).put("autoCount", j.optInt("autoCount"));
                return ok("设置成功");
            case 1040:
                return changePhone(r, j.optString("mobile"), j.optString("code"), null, "修改成功");
            case 1042:
                return feedback(r);
            case 2120: {
                JSONObject hello = s.obj("hello");
                return ok("").put("url", LocalServer.url(r, hello.optString("url")))
                        .put("link", hello.optString("link")).put("text", hello.optString("text"));
            }
            case 3000:
                return ok("").put("count", s.db.optInt("windmill"));
            case 6000:
                return thirdPartyLogin(r);
            case 6001:
                return changePhone(r, j.optString("phoneCode"), j.optString("validateCode"), j.optString("pwd"), "绑定成功");
        }
        return null;
    }

    private static JSONObject ok(String message) throws JSONException {
        return LocalServer.result(0, message);
    }

    private JSONObject byPhone(String phone) throws JSONException {
        return phone.isEmpty() ? null : s.findUser(u -> phone.equals(u.optString("phoneCode")));
    }

    private JSONObject newUser(String name) throws JSONException {
        int id = s.db.optInt("nextUserId", 100001);
        s.db.put("nextUserId", id + 1);
        JSONObject u = new JSONObject().put("id", id).put("phoneCode", "").put("pwd", "").put("name", name)
                .put("email", "").put("photoURL", "").put("token", "").put("autoCount", 1).put("wifi", 1)
                .put("backUpType", 0).put("imgPwd", "").put("pushToken", "").put("openIds", new JSONObject());
        s.obj("users").put(String.valueOf(id), u);
        return u;
    }

    /** The login reply every caller reads: token, dataVersion and the user under data. */
    private JSONObject loggedIn(JSONObject u, Request r, String message) throws JSONException {
        if (u.optString("token").isEmpty()) {
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        if (!r.json.optString("pushToken").isEmpty()) {
            u.put("pushToken", r.json.optString("pushToken"));
        }
        JSONObject data = new JSONObject(u.toString());
        data.remove("openIds");
        data.remove("pushToken");
        data.put("photoURL", LocalServer.url(r, u.optString("photoURL")));
        return ok(message).put("dataVersion", 2.0).put("token", u.optString("token")).put("data", data);
    }

    /** type 1 (reset) and 7 (bind account) need a registered phone; 0 (register, change phone) and 8 (bind phone) a free one. */
    private JSONObject sendCode(String mobile, int type) throws JSONException {
        if (mobile.isEmpty()) {
            return LocalServer.result(1, "请输入手机号");
        }
        boolean exists = byPhone(mobile) != null;
        if ((type == 1 || type == 7) && !exists) {
            return LocalServer.result(1, "该手机号未注册");
        }
        if ((type == 0 || type == 8) && exists) {
            return LocalServer.result(1, "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.obj("codes").put(mobile, code);
        System.out.println("code for " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private void checkCode(String phone, String code) throws JSONException, ApiError {
        String want = s.obj("codes").optString(phone);
        if (want.isEmpty() || !want.equals(code)) {
            throw new ApiError(1, "验证码错误");
        }
        s.obj("codes").remove(phone);
    }

    private JSONObject register(Request r) throws Exception {
        String phone = r.json.optString("phoneCode");
        if (phone.isEmpty() || r.json.optString("pwd").isEmpty()) {
            return LocalServer.result(1, "请填写手机号和密码");
        }
        if (byPhone(phone) != null) {
            return LocalServer.result(1, "该手机号已注册");
        }
        checkCode(phone, r.json.optString("code"));
        JSONObject u = newUser(r.json.optString("name"));
        u.put("phoneCode", phone);
        u.put("pwd", r.json.optString("pwd"));
        if (!r.files.isEmpty()) {
            u.put("photoURL", s.store(r.files.get(0)));
        }
        return loggedIn(u, r, "注册成功");
    }

    private JSONObject login(Request r) throws JSONException {
        JSONObject u = byPhone(r.json.optString("phoneCode"));
        if (u == null) {
            return LocalServer.result(1, "该手机号未注册");
        }
        if (!u.optString("pwd").equals(r.json.optString("pwd"))) {
            return LocalServer.result(2, "密码错误");
        }
        return loggedIn(u, r, "登录成功");
    }

    private JSONObject changePassword(JSONObject j) throws JSONException {
        JSONObject u = byPhone(j.optString("phoneCode"));
        if (u == null) {
            return LocalServer.result(1, "该手机号未注册");
        }
        if (!u.optString("pwd").equals(j.optString("oldpwd"))) {
            return LocalServer.result(2, "原密码错误");
        }
        u.put("pwd", j.optString("newpwd"));
        return ok("密码修改成功");
    }

    /** 1040 changes the phone; 6001 (pwd given) attaches phone and password to a third-party account. */
    private JSONObject changePhone(Request r, String phone, String code, String pwd, String message) throws Exception {
        JSONObject u = s.user(r);
        JSONObject other = byPhone(phone);
        if (phone.isEmpty() || (other != null && other != u)) {
            return LocalServer.result(1, phone.isEmpty() ? "请输入手机号" : "该手机号已注册");
        }
        checkCode(phone, code);
        u.put("phoneCode", phone);
        if (pwd != null) {
            u.put("pwd", pwd);
        }
        return ok(message);
    }

    private JSONObject photo(Request r) throws Exception {
        JSONObject u = s.user(r);
        if (r.files.isEmpty()) {
            return LocalServer.result(1, "未收到头像图片");
        }
        Part part = r.files.get(0);
        for (Part p : r.files) {
            if ("photo".equals(p.name)) {
                part = p;
            }
        }
        u.put("photoURL", s.store(part));
        return ok("头像修改成功").put("data", new JSONObject().put("photoURL", LocalServer.url(r, u.optString("photoURL"))));
    }

    private void device(Request r) throws JSONException {
        JSONObject d = LocalServer.child(s.obj("devices"), r.json.optString("mobileId"));
        for (String key : new String[]{"appVersion", "systemVersion", "pushToken"}) {
            if (!r.json.optString(key).isEmpty()) {
                d.put(key, r.json.optString(key));
            }
        }
        JSONObject u = s.userByToken(r.json.optString("token"));
        if (u != null && !r.json.optString("pushToken").isEmpty()) {
            u.put("pushToken", r.json.optString("pushToken"));
        }
    }

    private JSONObject feedback(Request r) throws Exception {
        JSONObject j = r.json;
        JSONObject u = s.userByToken(j.optString("token"));
        JSONObject f = new JSONObject().put("content", j.optString("content")).put("contact", j.optString("contact"))
                .put("insertTime", j.optLong("insertTime")).put("type", j.optInt("type"))
                .put("mobileId", j.optString("mobileId")).put("userId", u == null ? 0 : u.optInt("id"))
                .put("file", r.files.isEmpty() ? "" : s.store(r.files.get(0)));
        s.array("feedback").put(f);
        return ok("感谢您的反馈");
    }

    /** loginType 0 logs in a linked openId or answers isExist 1; 1 creates a user; 2 links the openId to a phone account. */
    private JSONObject thirdPartyLogin(Request r) throws Exception {
        JSONObject j = r.json;
        if (j.optString("openId").isEmpty()) {
            return LocalServer.result(1, "授权信息缺失");
        }
        String key = j.optInt("type") + ":" + j.optString("openId");
        int loginType = j.optInt("loginType");
        if (loginType == 2) {
            String phone = j.optString("phoneCode");
            JSONObject u = byPhone(phone);
            if (u == null) {
                return LocalServer.result(1, "该手机号未注册");
            }
            if (!u.optString("pwd").equals(j.optString("pwd"))) {
                return LocalServer.result(2, "密码错误");
            }
            checkCode(phone, j.optString("validateCode"));
            u.getJSONObject("openIds").put(key, true);
            return loggedIn(u, r, "绑定成功");
        }
        JSONObject u = s.findUser(x -> x.optJSONObject("openIds").has(key));
        if (u == null && loginType == 0) {
            return ok("").put("isExist", 1);
        }
        if (u == null) {
            u = newUser(j.optString("nickname"));
            u.put("photoURL", j.optString("photo"));
            u.getJSONObject("openIds").put(key, true);
        }
        return loggedIn(u, r, "登录成功");
    }
}
