/*
 * Stand-in for the WeChat web API that the app calls after a WeChat sign-in
 * (https://api.weixin.qq.com/sns/oauth2/access_token, then /sns/userinfo), and for the avatars
 * that it names. Served with TLS by LocalServer on port 443, which stubs/hosts points the hosts at.
 * The code comes from the WeChat SDK stand-in (stubs/java/com/tencent/mm/sdk): "<account>.<nonce>",
 * the account being the WeChat user signed in on the phone.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

class Weixin {

    static final File AVATAR = new File("stubs/server/avatar.png");

    private final LocalServer s;

    Weixin(LocalServer s) {
        this.s = s;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/avatar/")) {
                LocalServer.send(ex, 200, "image/png", Files.readAllBytes(AVATAR.toPath()));
                return;
            }
            JSONObject reply;
            synchronized (s) {
                reply = reply(path, query(ex.getRequestURI().getRawQuery()));
                s.save();
            }
            LocalServer.send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(LocalServer.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private JSONObject reply(String path, Map<String, String> q) throws JSONException {
        if ("/sns/oauth2/access_token".equals(path)) {
            String code = q.getOrDefault("code", "");
            int dot = code.indexOf('.');
            if (dot <= 0) {
                return error(40029, "invalid code");
            }
            // the same WeChat user gets the same openid in one app, and each code its own token
            String openId = "o" + digest(q.get("appid") + ":" + code.substring(0, dot)).substring(0, 27);
            String token = digest("access:" + code);
            s.obj("wxTokens").put(token, openId);
            return new JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", openId);
        }
        if ("/sns/userinfo".equals(path)) {
            String openId = s.obj("wxTokens").optString(q.getOrDefault("access_token", ""));
            if (openId.isEmpty() || !openId.equals(q.get("openid"))) {
                return error(40001, "invalid credential");
            }
            return new JSONObject().put("openid", openId).put("nickname", "微信用户" + openId.substring(openId.length() - 4))
                    .put("headimgurl", "https://thirdwx.qlogo.cn/avatar/" + openId);
        }
        return error(40066, "invalid url");
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(LocalServer.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
